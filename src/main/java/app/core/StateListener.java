/*
 * Told when the module service arrives or goes away: refreshes the settings screen on the UI
 * thread.
 */
package app.core;

import net.renvezo.accessibilitykeeper.MainActivity;

public class StateListener extends Provider {
    public final MainActivity activity;

    public StateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        activity.runOnUiThread(activity::refreshState);
        return UnitValue.INSTANCE;
    }
}
