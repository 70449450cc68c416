/*
 * Writes the crash guard's warnings to the system log.
 */
package app.core;

import android.util.Log;

public final class WarningLogger {
    public void log(String message, Throwable error) {
        Log.w("AccessibilityKeeper", message, error);
    }
}
