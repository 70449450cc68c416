/*
 * Colour helpers.
 */
package app.core;

import android.content.Context;
import android.util.TypedValue;

public class SetUtils {
    /** The colour a resolved attribute names: its colour resource, or its value. */
    public static int resolveColor(Context context, TypedValue value) {
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }
}
