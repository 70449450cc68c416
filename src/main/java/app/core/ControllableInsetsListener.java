/*
 * Notes in flag whether the keyboard's insets can be controlled.
 */
package app.core;

import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ControllableInsetsListener implements WindowInsetsController.OnControllableInsetsChangedListener {
    public AtomicBoolean flag;

    @Override
    public void onControllableInsetsChanged(WindowInsetsController controller, int typeMask) {
        flag.set((typeMask & WindowInsets.Type.ime()) != 0);
    }
}
