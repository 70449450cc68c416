/*
 * Stand-in for libxposed's module callbacks: the one the framework calls in system_server.
 */
package io.github.libxposed.api;

public interface XposedModuleInterface {
    void onSystemServerLoaded(SystemServerLoadedParam param);

    interface SystemServerLoadedParam {
        ClassLoader getClassLoader();
    }
}
