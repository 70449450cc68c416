/*
 * Wraps a platform WindowInsets and builds an Insets from its system-window values on first
 * request, reusing that result afterwards. Roundness is read from the wrapped insets. The
 * override-insets and root-bounds setters ignore their arguments.
 */
package app.core;

import android.view.WindowInsets;

public abstract class InsetsHolder extends ShapeConfig {
    public final WindowInsets windowInsets;
    public Insets cachedInsets = null;
    public int visibility = 0;

    public InsetsHolder(WindowRoot rootBounds, WindowInsets windowInsets) {
        super(rootBounds);
        this.windowInsets = windowInsets;
    }

    public static boolean matchesBits(int bitsA, int bitsB) {
        // Compares only the bits in mask 6. For example, 2 and 3 match because both give 2, while
        // 2 and 4 do not.
        return (bitsA & 6) == (bitsB & 6);
    }

    @Override
    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public void setOverrideInsets(Insets[] insets) {
    }

    @Override
    public final Insets getSystemWindowInsets() {
        Insets insets = cachedInsets;
        // Null means not built yet. The first call fills the cache, and later calls return the
        // same object.
        if (insets == null) {
            insets = Insets.of(
                    windowInsets.getSystemWindowInsetLeft(),
                    windowInsets.getSystemWindowInsetTop(),
                    windowInsets.getSystemWindowInsetRight(),
                    windowInsets.getSystemWindowInsetBottom());
            cachedInsets = insets;
        }
        return insets;
    }

    @Override
    public void setRootBounds(WindowRoot rootBounds) {
    }

    @Override
    public boolean isRound() {
        return windowInsets.isRound();
    }
}
