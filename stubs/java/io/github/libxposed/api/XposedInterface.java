/*
 * Stand-in for libxposed's XposedInterface (not served here): only the members this module calls.
 * The framework that implements it is HostFramework.
 */
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

public interface XposedInterface {
    HookBuilder hook(Method origin);

    SharedPreferences getRemotePreferences(String group);

    enum ExceptionMode { PROTECTIVE }

    interface Chain {
        Object getThisObject();

        Object getArg(int index);

        Object proceed() throws Throwable;

        Object proceed(Object[] args) throws Throwable;
    }

    interface Hooker {
        Object intercept(Chain chain) throws Throwable;
    }

    interface HookBuilder {
        HookBuilder setExceptionMode(ExceptionMode mode);

        HookHandle intercept(Hooker hooker);
    }

    interface HookHandle {
        void unhook();
    }
}
