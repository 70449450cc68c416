/*
 * Attribute sets read from styles.
 */
package app.core;

import net.renvezo.accessibilitykeeper.R;

public final class StateListAttrs {
    /** dividerColor, dividerInsetEnd, dividerInsetStart, dividerThickness, indices 0 to 3. */
    public static final int[] MATERIAL_DIVIDER = R.styleable.MaterialDivider;
}
