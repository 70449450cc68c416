/*
 * Gives a window's insets controller, with the keyboard controller for a view, held in a
 * StateItem.
 */
package app.core;

import android.view.View;
import android.view.Window;

public final class InsetsControllers {
    public static StateItem forWindow(Window window, View view) {
        return new StateItem(new InsetsControllerImpl(window, view));
    }
}
