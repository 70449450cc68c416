/*
 * Keeps the settings column at most 600dp wide, centred in the scroll view.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import net.renvezo.accessibilitykeeper.MainActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;
    public final View column;

    public LayoutChangeListener(MainActivity activity, View column) {
        this.activity = activity;
        this.column = column;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // right - left is the scroll view's new width, and the cap is 600dp converted to pixels
        // for the current density.
        capWidth(column, right - left, activity.dpToPx(600));
    }

    public static void capWidth(View column, int available, int max) {
        // A container at or under the cap lets the column fill it; with max 900, 1000px available
        // gives 900 and 800px gives MATCH_PARENT.
        int width = available > max ? max : ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams params = column.getLayoutParams();
        // Only a changed width is written, so the layout this triggers calls back with the same
        // value and stops instead of looping.
        if (params.width != width) {
            params.width = width;
            // Posting defers the layout request until after the current layout pass ends.
            column.post(column::requestLayout);
        }
    }
}
