/*
 * Stand-in for libxposed's XposedInterfaceWrapper: hands every call on to the framework that
 * attached it.
 */
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class XposedInterfaceWrapper implements XposedInterface {
    private XposedInterface base;

    public final void attachFramework(XposedInterface framework) {
        base = framework;
    }

    @Override
    public HookBuilder hook(Method origin) {
        return base.hook(origin);
    }

    @Override
    public SharedPreferences getRemotePreferences(String group) {
        return base.getRemotePreferences(group);
    }
}
