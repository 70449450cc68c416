/*
 * Asks for insets to be dispatched to a view.
 */
package app.core;

import android.view.View;

public final class InsetsDispatcher {
    public static void requestApply(View view) {
        view.requestApplyInsets();
    }
}
