/*
 * Returns the module's "settings" or "dexkit_cache" SharedPreferences from
 * ModuleApplication.current. It returns null when no ModulePrefs is set or when getPrefs throws;
 * the failure is recorded, not rethrown, so callers must handle null.
 */
package app.core;

import android.content.SharedPreferences;

import net.renvezo.accessibilitykeeper.ModuleApplication;

public final class PrefsProvider {
    public static SharedPreferences getSettingsPrefs() {
        Object value;
        ModulePrefs modulePrefs = ModuleApplication.current;
        SharedPreferences prefs = null;
        if (modulePrefs != null) {
            try {
                value = modulePrefs.getPrefs("settings");
            } catch (Throwable th) {
                value = Failures.record(th);
            }
            prefs = value instanceof Failure ? null : (SharedPreferences) value;
        }
        return prefs;
    }

    public static SharedPreferences getDexKitCachePrefs() {
        Object value;
        ModulePrefs modulePrefs = ModuleApplication.current;
        SharedPreferences prefs = null;
        if (modulePrefs != null) {
            try {
                value = modulePrefs.getPrefs("dexkit_cache");
            } catch (Throwable th) {
                value = Failures.record(th);
            }
            prefs = value instanceof Failure ? null : (SharedPreferences) value;
        }
        return prefs;
    }
}
