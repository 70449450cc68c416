/*
 * The settings screen's switches: "enabled" in the module settings, or, with dynamicColor,
 * app_ui/dynamic, after which the activity is recreated with or without the overlay.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import net.renvezo.accessibilitykeeper.MainActivity;

public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final boolean dynamicColor;

    public CheckedListener(MainActivity activity) {
        this(activity, false);
    }

    public CheckedListener(MainActivity activity, boolean dynamicColor) {
        this.activity = activity;
        this.dynamicColor = dynamicColor;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (dynamicColor) {
            // apply writes to disk later, but the in-memory value is updated at once, so the
            // recreated activity reads the new choice.
            activity.getSharedPreferences("app_ui", Context.MODE_PRIVATE).edit().putBoolean("dynamic", checked).apply();
            // The activity is recreated so its theme is rebuilt; the module settings are not
            // touched on this path.
            activity.recreate();
            return;
        }
        SharedPreferences prefs = PrefsProvider.getSettingsPrefs();
        // A missing key reads as true; when the stored value already equals the switch, nothing is
        // written or refreshed, so setting the switch from the store causes no write back.
        if (prefs == null || prefs.getBoolean("enabled", true) == checked) return;
        prefs.edit().putBoolean("enabled", checked).apply();
        activity.refreshState();
    }
}
