/*
 * The crash guard's state store: writes each decided state as the report that the settings screen
 * reads, in the module's device-protected "crash_guard_status" preferences. As an insets listener
 * it pads its view for the system bars.
 */
package app.core;

import android.content.Context;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import net.renvezo.accessibilitykeeper.BuildConfig;

public final class Logger implements View.OnApplyWindowInsetsListener {
    public Context context;

    public Logger() {
    }

    /** Rejects an argument that breaks a stated requirement. */
    public static void error(String message) {
        throw new IllegalArgumentException(message);
    }

    public Logger(Context context) {
        this.context = context;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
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
