/*
 * The settings screen's buttons: the crash-guard reset (stores a new reset epoch on the worker,
 * with the button off meanwhile), or, with openLicenses, the license documents.
 */
package app.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import net.renvezo.accessibilitykeeper.MainActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean openLicenses;

    public ActionClickListener(MainActivity activity) {
        this(activity, false);
    }

    public ActionClickListener(MainActivity activity, boolean openLicenses) {
        this.activity = activity;
        this.openLicenses = openLicenses;
    }

    @Override
    public void onClick(View view) {
        if (openLicenses) {
            // The reader is named by a class-name string rather than a class reference, so
            // renaming LicenseDocumentsActivity means changing this literal too.
            activity.startActivity(new Intent().setClassName(activity, "net.renvezo.accessibilitykeeper.LicenseDocumentsActivity"));
            return;
        }
        // The flags are set and the screen is refreshed on the UI thread before the work is
        // queued, so refreshState can show the reset as running until the worker answers.
        activity.resetInProgress = true;
        activity.resetFailed = false;
        activity.refreshState();
        activity.executor.execute(() -> {
            boolean saved;
            try {
                SharedPreferences prefs = PrefsProvider.getSettingsPrefs();
                // commit is used rather than apply so that saved reflects whether the write
                // succeeded; null preferences count as a failure and nothing is written.
                saved = prefs != null && prefs.edit().putLong("crash_guard_reset_epoch", System.currentTimeMillis()).commit();
            } catch (Throwable t) {
                saved = false;
            }
            // This copy into a local that is never reassigned is needed because the UI lambda
            // below cannot capture saved, which is assigned more than once.
            boolean failed = !saved;
            // The activity's flags are written back only on the UI thread, where refreshState
            // reads them.
            activity.runOnUiThread(() -> {
                activity.resetInProgress = false;
                activity.resetFailed = failed;
                activity.refreshState();
            });
        });
    }
}
