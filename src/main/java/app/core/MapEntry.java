/*
 * A map entry with links to neighbouring entries, read-only because setValue always throws. equals
 * and hashCode both use the key and the value, and both must be non-null.
 */
package app.core;

import java.util.Map;

public final class MapEntry implements Map.Entry {
    public Object key;
    public MapEntry next;
    public MapEntry prev;
    public Object value;

    @Override
    public final boolean equals(Object obj) {
        MapEntry mapEntry;
        if (obj != this) {
            // Only other MapEntry instances can compare equal, even if another Map.Entry holds the
            // same pair.
            if (obj instanceof MapEntry) {
                mapEntry = (MapEntry) obj;
                if (key.equals(mapEntry.key) && value.equals(mapEntry.value)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final int hashCode() {
        // XOR of the two hashes; for key hash 6 and value hash 3 the result is 5.
        return key.hashCode() ^ value.hashCode();
    }

    @Override
    public final Object setValue(Object object) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return new StringBuilder().append(key).append("=").append(value).toString();
    }
}
