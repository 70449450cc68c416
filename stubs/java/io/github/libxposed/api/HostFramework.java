/*
 * Stand-in for the Xposed framework (a host program, not rebuilt here). It finds the module's
 * entry through META-INF/xposed/java_init.list, attaches itself and calls onSystemServerLoaded
 * with a class loader for system_server. Hooked methods keep their interceptors in order; the
 * host's part calls a hooked method through call(), which runs them, and the last proceed invokes
 * the original by reflection. Remote preferences are the context's SharedPreferences of the group.
 */
package io.github.libxposed.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HostFramework implements XposedInterface {
    private final Context context;
    private final Map<Method, List<Hooker>> hooks = new ConcurrentHashMap<>();
    public final ClassLoader systemServer;

    public HostFramework(Context context) {
        this.context = context;
        // Child-first over the stand-in system_server classes, so they win over android-all's.
        ClassLoader parent = HostFramework.class.getClassLoader();
        systemServer = new URLClassLoader(new java.net.URL[] {parent.getResource("system-server/")}, parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    if (!name.startsWith("com.android.server.")) return super.loadClass(name, resolve);
                    Class<?> found = findLoadedClass(name);
                    return found != null ? found : findClass(name);
                }
            }
        };
    }

    /** Loads the module like the framework does when system_server starts. */
    public Object startSystemServer() throws Exception {
        ClassLoader module = HostFramework.class.getClassLoader();
        String entry;
        try (BufferedReader list = new BufferedReader(new InputStreamReader(
                module.getResourceAsStream("META-INF/xposed/java_init.list"), StandardCharsets.UTF_8))) {
            entry = list.readLine().trim();
        }
        Object instance = module.loadClass(entry).getDeclaredConstructor().newInstance();
        ((XposedInterfaceWrapper) instance).attachFramework(this);
        ((XposedModuleInterface) instance).onSystemServerLoaded(() -> systemServer);
        return instance;
    }

    /** Calls a method of system_server as the host does: through its interceptors, if any. */
    public Object call(Method method, Object thisObject, Object... args) throws Throwable {
        List<Hooker> chain = hooks.get(method);
        return new Link(chain == null ? List.of() : List.copyOf(chain), 0, method, thisObject, args).proceed();
    }

    public boolean isHooked(Method method) {
        List<Hooker> chain = hooks.get(method);
        return chain != null && !chain.isEmpty();
    }

    @Override
    public HookBuilder hook(Method origin) {
        return new HookBuilder() {
            @Override
            public HookBuilder setExceptionMode(ExceptionMode mode) {
                return this;
            }

            @Override
            public HookHandle intercept(Hooker hooker) {
                List<Hooker> chain = hooks.computeIfAbsent(origin, key -> new CopyOnWriteArrayList<>());
                chain.add(hooker);
                return () -> chain.remove(hooker);
            }
        };
    }

    @Override
    public SharedPreferences getRemotePreferences(String group) {
        return preferences(context, group);
    }

    /** The remote preferences of a group, shared with the module app's service. */
    public static SharedPreferences preferences(Context context, String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    private static final class Link implements Chain {
        private final List<Hooker> hookers;
        private final int index;
        private final Method method;
        private final Object thisObject;
        private final Object[] args;

        Link(List<Hooker> hookers, int index, Method method, Object thisObject, Object[] args) {
            this.hookers = hookers;
            this.index = index;
            this.method = method;
            this.thisObject = thisObject;
            this.args = args;
        }

        @Override
        public Object getThisObject() {
            return thisObject;
        }

        @Override
        public Object getArg(int index) {
            return args[index];
        }

        @Override
        public Object proceed() throws Throwable {
            return proceed(args);
        }

        @Override
        public Object proceed(Object[] args) throws Throwable {
            if (index < hookers.size()) {
                return hookers.get(index).intercept(new Link(hookers, index + 1, method, thisObject, args));
            }
            method.setAccessible(true);
            try {
                return method.invoke(thisObject, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
