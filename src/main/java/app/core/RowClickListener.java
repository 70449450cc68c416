/*
 * Opens a catalog row's entry in the reader.
 */
package app.core;

import android.view.View;

import net.renvezo.accessibilitykeeper.LicenseDocumentsActivity;

public final class RowClickListener implements View.OnClickListener {
    public LicenseDocumentsActivity activity;
    public LibraryEntry entry;

    @Override
    public void onClick(View view) {
        activity.openLibrary(entry, null);
    }
}
