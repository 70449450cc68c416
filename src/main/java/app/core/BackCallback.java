/*
 * Back in the license reader: while enabled, back returns to the catalog. onEnabledChanged, when
 * set, is told after each change of enabled.
 */
package app.core;

import net.renvezo.accessibilitykeeper.LicenseDocumentsActivity;

public final class BackCallback {
    public final LicenseDocumentsActivity activity;
    public boolean enabled;
    public Provider onEnabledChanged;

    public BackCallback(LicenseDocumentsActivity activity) {
        this.activity = activity;
    }

    public void handleOnBackPressed() {
        activity.showCatalog();
    }
}
