/*
 * Keeps the license column at most 600dp wide in its frame.
 */
package app.core;

import android.view.View;

import net.renvezo.accessibilitykeeper.LicenseDocumentsActivity;

public final class FrameLayoutListener implements View.OnLayoutChangeListener {
    public LicenseDocumentsActivity activity;
    public View column;

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        LayoutChangeListener.capWidth(column, right - left, activity.dpToPx(600));
    }
}
