/*
 * The dynamic colour hook: before an activity is created, applies the dynamic colour theme
 * overlay when ModuleApplication.isValidMaterialYouAllowed allows it.
 */
package app.core;

import android.app.Activity;

import net.renvezo.accessibilitykeeper.ModuleApplication;
import net.renvezo.accessibilitykeeper.R;

public final class DynamicColorApplier {
    public ModuleApplication app;

    public DynamicColorApplier(ModuleApplication app) {
        this.app = app;
    }

    public final void apply(Activity activity) {
        if (ModuleApplication.isValidMaterialYouAllowed(app, activity, activity.getThemeResId())) {
            activity.getTheme().applyStyle(R.style.ThemeOverlay_DynamicColors, true);
        }
    }
}
