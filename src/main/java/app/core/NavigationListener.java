/*
 * The toolbar's arrow: back to the catalog, or out when there is none to go back to.
 */
package app.core;

import android.view.View;

import net.renvezo.accessibilitykeeper.LicenseDocumentsActivity;

public final class NavigationListener implements View.OnClickListener {
    public LicenseDocumentsActivity activity;

    @Override
    public void onClick(View view) {
        activity.showCatalog();
    }
}
