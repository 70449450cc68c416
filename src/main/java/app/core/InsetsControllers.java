/*
 * Gives a window's insets controller, with the keyboard controller for a view.
 */
package app.core;

import android.view.View;
import android.view.Window;

public final class InsetsControllers {
    public static InsetsControllerImpl forWindow(Window window, View view) {
        return new InsetsControllerImpl(window, view);
    }
}
