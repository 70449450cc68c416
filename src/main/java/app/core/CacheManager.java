/*
 * Shuts down every cache entry: it closes Closeable values in the entry's map, then the entry's
 * registered closeables, then clears the entry, and finally empties the entries map.
 */
package app.core;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class CacheManager {
    public LinkedHashMap entries;

    public void closeAll() {
        for (CacheEntry entry : (Collection<CacheEntry>) entries.values()) {
            // Each collection is locked while iterated, so code synchronizing on the same object
            // cannot change it mid-pass.
            synchronized (entry.map) {
                for (Object value : entry.map.values()) {
                    if (value instanceof Closeable) {
                        try {
                            ((Closeable) value).close();
                        } catch (IOException e) {
                            // The first IOException stops the whole pass, wrapped as unchecked.
                            // Remaining entries stay open and entries is not cleared.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
            synchronized (entry.closeables) {
                for (Closeable closeable : (LinkedHashSet<Closeable>) entry.closeables) {
                    // Null elements in the set are skipped.
                    if (closeable != null) {
                        try {
                            closeable.close();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
            // Clears only after both close loops finish.
            entry.clear();
        }
        entries.clear();
    }
}
