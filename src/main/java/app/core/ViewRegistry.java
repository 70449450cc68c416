/*
 * Views known to the app, held weakly.
 */
package app.core;

import java.util.WeakHashMap;

public final class ViewRegistry {
    public static final WeakHashMap<Object, Object> views = new WeakHashMap<>();
}
