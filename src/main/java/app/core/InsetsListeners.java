/*
 * Sets a view's insets listener.
 */
package app.core;

import android.view.View;

public final class InsetsListeners {
    public static void set(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
