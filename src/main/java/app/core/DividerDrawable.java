/*
 * The fill of a divider line.
 */
package app.core;

import android.graphics.drawable.ColorDrawable;

public final class DividerDrawable extends ColorDrawable {
}
