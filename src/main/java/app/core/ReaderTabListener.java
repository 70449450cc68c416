/*
 * Switches the reader between licence and notice, keeping each tab's scroll offset.
 */
package app.core;

import android.view.MenuItem;

import com.google.android.material.button.MaterialButtonToggleGroup;

import net.renvezo.accessibilitykeeper.LicenseDocumentsActivity;
import net.renvezo.accessibilitykeeper.R;

public final class ReaderTabListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public LicenseDocumentsActivity activity;
    public LibraryEntry entry;
    public MenuItem copyItem;

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        boolean notice = checkedId == R.id.reader_notice;
        // The group also reports buttons being unchecked; only a newly checked tab that differs
        // from the one shown goes on.
        if (!isChecked || notice == activity.showingNotice) return;
        // The offset is stored under the tab being left (1 notice, 0 licence) before showingNotice
        // flips; swapping these two lines would file it under the wrong tab.
        activity.readerOffsets[activity.showingNotice ? 1 : 0] = activity.readerView.getScrollY();
        activity.showingNotice = notice;
        LicenseDocumentsActivity.showLicenseText(activity, entry, copyItem);
    }
}
