/*
 * Small helpers shared across the app: null-safe equality, closing a stream, theme lookups and the
 * error for a view used before it was found.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.Closeable;
import java.io.IOException;

public class CacheUtils {
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Closes the stream after the given failure, keeping a close failure as suppressed. */
    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable t) {
            cause.addSuppressed(t);
        }
    }

    /** Closes the stream; after a failure (cause not null) a close failure is kept as suppressed. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (cause == null) closeable.close();
        else closeSuppressed(closeable, cause);
    }

    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    /** The attribute as the view's theme resolves it. */
    public static TypedValue resolveAttribute(View view, int attr) {
        TypedValue value = new TypedValue();
        if (!view.getContext().getTheme().resolveAttribute(attr, value, true)) {
            throw new IllegalArgumentException("Theme attribute not set: " + view.getResources().getResourceName(attr));
        }
        return value;
    }

    /** The context styled views are built with. */
    public static Context wrapContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return context;
    }

    public static TypedArray obtainStyledAttributes(Context context, AttributeSet attrs, int[] attrSet, int defStyleAttr, int defStyleRes, int[] extraStates) {
        return context.obtainStyledAttributes(attrs, attrSet, defStyleAttr, defStyleRes);
    }

    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        ColorStateList colors = attributes.getColorStateList(index);
        return colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT);
    }
}
