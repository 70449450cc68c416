/*
 * The view whose keyboard is shown or hidden; fallbackView serves when the view has no insets
 * controller.
 */
package app.core;

import android.view.View;

public final class KeyboardControllerImpl {
    public final Object view;
    public final Object fallbackView;

    public KeyboardControllerImpl(View view) {
        this.view = view;
        this.fallbackView = view;
    }
}
