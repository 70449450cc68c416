/*
 * A window's WindowInsetsController, the window, and the keyboard controller for one view.
 */
package app.core;

import android.view.View;
import android.view.Window;

public final class InsetsControllerImpl {
    public final Object controller;
    public final Object window;
    public final Object keyboard;

    public InsetsControllerImpl(Window window, View view) {
        this.window = window;
        this.controller = window.getInsetsController();
        this.keyboard = new StateItem(new KeyboardControllerImpl(view));
    }
}
