/*
 * Stand-in for libxposed-service's XposedServiceHelper (not served here). Services bound before
 * the app registers its listener wait in mCache; once mListener is set, each new service goes to
 * mListener.onServiceBind. The host hands services in through bind().
 */
package io.github.libxposed.service;

import java.util.HashSet;

public final class XposedServiceHelper {
    public static final HashSet<Object> mCache = new HashSet<>();
    public static OnServiceListener mListener;

    public interface OnServiceListener {
        void onServiceBind(Object service);
    }

    public static void bind(Object service) {
        synchronized (mCache) {
            if (mListener == null) mCache.add(service);
            else mListener.onServiceBind(service);
        }
    }
}
