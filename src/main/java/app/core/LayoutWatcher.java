/*
 * Restores a scroll offset at the next layout, then stops watching: modes 0 and 1 the catalog's
 * (after returning to it, and after creation), mode 2 the reader's for the tab on screen.
 */
package app.core;

import android.view.View;

import net.renvezo.accessibilitykeeper.LicenseDocumentsActivity;

public final class LayoutWatcher implements View.OnLayoutChangeListener {
    public final int mode;
    public LicenseDocumentsActivity activity;

    public LayoutWatcher(int mode) {
        this.mode = mode;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.removeOnLayoutChangeListener(this);
        view.scrollTo(0, mode == 2 ? activity.readerOffsets[activity.showingNotice ? 1 : 0] : activity.catalogOffset);
    }
}
