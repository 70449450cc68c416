/*
 * Stand-in for libxposed-service's XposedServiceHelper (not served here). Services bound before
 * the app registers its listener wait in a; once b is set, each new service goes to b.l. The
 * host hands services in through bind().
 */
package io.github.libxposed.service;

import java.util.HashSet;

public final class XposedServiceHelper {
    public static final HashSet<Object> a = new HashSet<>();
    public static OnServiceListener b;

    public interface OnServiceListener {
        void l(Object service);
    }

    public static void bind(Object service) {
        synchronized (a) {
            if (b == null) a.add(service);
            else b.l(service);
        }
    }
}
