/*
 * Filters both catalog sections after each edit of the search field.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

import net.renvezo.accessibilitykeeper.LicenseDocumentsActivity;

public final class SearchWatcher implements TextWatcher {
    public LicenseDocumentsActivity activity;
    /**
     * Both sections must be set before the watcher is added; they are passed unchanged to
     * updateEmptyState.
     */
    public CatalogSection firstSection;
    public CatalogSection secondSection;

    @Override
    public void afterTextChanged(Editable text) {
        // Filtering runs once per edit, after the text is final; the other two callbacks stay
        // empty so no edit is filtered twice.
        LicenseDocumentsActivity.updateEmptyState(activity, firstSection, secondSection);
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
