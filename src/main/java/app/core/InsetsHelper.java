/*
 * Attaches an insets listener to a view and asks for insets.
 */
package app.core;

import android.view.View;

public final class InsetsHelper {
    public static void applyInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
        view.requestApplyInsets();
    }
}
