/*
 * Small helpers shared across the app: null-safe equality and closing a stream after a failure.
 */
package app.core;

import java.io.Closeable;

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
}
