/*
 * A window's WindowInsetsController, the window, and the keyboard controller for one view.
 */
package app.core;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class InsetsControllerImpl {
    public final WindowInsetsController controller;
    public final Window window;
    public final KeyboardControllerImpl keyboard;

    public InsetsControllerImpl(Window window, View view) {
        this.window = window;
        this.controller = window.getInsetsController();
        this.keyboard = new KeyboardControllerImpl(view);
    }
}
