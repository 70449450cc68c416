/*
 * Stores the force-stop mode: "reconnect" is true while the reconnect button is checked.
 */
package app.core;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import net.renvezo.accessibilitykeeper.R;

public final class ModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        SharedPreferences prefs = PrefsProvider.getSettingsPrefs();
        if (prefs != null) prefs.edit().putBoolean("reconnect", checkedId == R.id.mode_reconnect).apply();
    }
}
