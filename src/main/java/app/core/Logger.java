/*
 * The crash guard's state store: writes each decided state as the report that the settings screen
 * reads, in the module's device-protected "crash_guard_status" preferences.
 */
package app.core;

import android.content.Context;

import net.renvezo.accessibilitykeeper.BuildConfig;

public final class Logger {
    public Context context;

    public Logger(Context context) {
        this.context = context;
    }

    public void write(CrashState state) throws Exception {
        boolean saved = context.createPackageContext(BuildConfig.APPLICATION_ID, 0)
                .createDeviceProtectedStorageContext()
                .getSharedPreferences("crash_guard_status", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("has_report", true)
                .putInt("module_version", state.moduleVersion)
                .putString("fingerprint", state.fingerprint)
                .putLong("reset_epoch", state.resetEpoch)
                .putBoolean("blocked", state.blocked)
                .putInt("failures", state.failures)
                .commit();
        if (!saved) throw new java.io.IOException("crash_guard_status not written");
    }
}
