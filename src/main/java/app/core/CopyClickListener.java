/*
 * Puts the text the reader shows on the clipboard.
 */
package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.MenuItem;

import net.renvezo.accessibilitykeeper.LicenseDocumentsActivity;

public final class CopyClickListener implements MenuItem.OnMenuItemClickListener {
    public LicenseDocumentsActivity activity;
    public LibraryEntry entry;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both fields must be set before the item is clicked; entry's title only labels the clip,
        // and the copied text is whatever bodyView shows now, licence or notice.
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText(entry.title, activity.bodyView.getText()));
        // Returning true marks the click as consumed.
        return true;
    }
}
