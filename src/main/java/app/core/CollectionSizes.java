/*
 * The size of an iterable when it is a collection, else a default.
 */
package app.core;

import java.util.Collection;

public final class CollectionSizes {
    public static int sizeOrDefault(Iterable<?> items, int fallback) {
        return items instanceof Collection<?> collection ? collection.size() : fallback;
    }
}
