/*
 * The view whose keyboard is shown or hidden; fallbackView serves when the view has no insets
 * controller.
 */
package app.core;

import android.view.View;

public final class KeyboardControllerImpl {
    public final View view;
    public final View fallbackView;

    public KeyboardControllerImpl(View view) {
        this.view = view;
        this.fallbackView = view;
    }
}
