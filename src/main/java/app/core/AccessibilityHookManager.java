/*
 * Finds the accessibility manager service's internals by reflection and hooks two of its methods:
 * the handler for force-stopped packages and the service connection's binderDied. The constructor
 * takes class names from cached feature maps when both names in a map are present, and otherwise
 * from fixed framework names. It then looks up every method and field it needs, and any lookup
 * that throws makes construction fail. installHooks gives each interceptor this manager as shared
 * state and keeps the handles. reconnect later registers a package-unstopped receiver on the
 * manager's context while holding the manager's lock. unhookAll undoes the hooks, the receiver and
 * the worker thread.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedInterfaceWrapper;

import java.lang.invoke.VarHandle;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.renvezo.accessibilitykeeper.HookEntry;

public final class AccessibilityHookManager {
    public final HookEntry hookEntry;
    public final SharedPreferences prefs;
    /**
     * reconnect registers a receiver only while this set has at least one element.
     */
    public final Set packages;
    public final Class serviceManagerClass;
    public final Class userStateClass;
    public final Class connectionClass;
    public final Method onPackagesForceStoppedMethod;
    public final Method binderDiedMethod;
    public final Method getLockMethod;
    public final Method getCurrentUserStateMethod;
    public final Method userStateChangedMethod;
    public final Field enabledServicesField;
    public final Field bindingServicesField;
    public final Field crashedServicesField;
    public final Field userIdField;
    public final Field componentNameField;
    public final Field systemSupportField;
    public final Field contextField;
    /**
     * installHooks fills this list and unhookAll empties it; each installHooks call appends two
     * more handles.
     */
    public final ArrayList handles;
    /**
     * Held weakly so the manager instance is not kept reachable from here; registerReceiver
     * replaces it on every call, even when a receiver already exists.
     */
    public WeakReference hostRef;
    public final HashMap cache;
    /**
     * receiver, context and handlerThread are set together by registerReceiver and nulled together
     * by unhookAll.
     */
    public PackageReceiver receiver;
    public Context context;
    public HandlerThread handlerThread;

    public AccessibilityHookManager(HookEntry hookEntry, ClassLoader classLoader, SharedPreferences sharedPreferences, Set set) {
        try {
            this.hookEntry = hookEntry;
            this.prefs = sharedPreferences;
            this.packages = set;

            // ForceStopNames
            ForceStopNames forceStopNames = null;
            // Names are taken from the map only when both "manager" and "userState" are non-null.
            // A map with a manager but no userState leaves forceStopNames null, so both classes
            // come from the defaults and the two sources are never mixed.
            Map serviceManagerMap = DexFeatureCache.loadFeatureMap("accessibility_force_stop");
            if (serviceManagerMap != null) {
                String serviceManagerName = (String) serviceManagerMap.get("manager");
                if (serviceManagerName != null) {
                    String userStateName = (String) serviceManagerMap.get("userState");
                    if (userStateName != null) {
                        ForceStopNames forceStopNames2 = new ForceStopNames();
                        forceStopNames2.managerName = serviceManagerName;
                        forceStopNames2.userStateName = userStateName;
                        // The fence orders the two field writes before the object reference is
                        // published.
                        VarHandle.storeStoreFence();
                        forceStopNames = forceStopNames2;
                    }
                }
            }

            // BinderDiedNames
            BinderDiedNames binderDiedNames = null;
            // Same all-or-nothing rule as above, for the two connection class names.
            Map binderDiedMap = DexFeatureCache.loadFeatureMap("accessibility_binder_died");
            if (binderDiedMap != null) {
                String abstractName = (String) binderDiedMap.get("abstractConnection");
                if (abstractName != null) {
                    String serviceName = (String) binderDiedMap.get("serviceConnection");
                    if (serviceName != null) {
                        BinderDiedNames binderDiedNames2 = new BinderDiedNames();
                        binderDiedNames2.abstractConnectionName = abstractName;
                        binderDiedNames2.serviceConnectionName = serviceName;
                        VarHandle.storeStoreFence();
                        binderDiedNames = binderDiedNames2;
                    }
                }
            }

            String managerName = forceStopNames != null ? forceStopNames.managerName : "com.android.server.accessibility.AccessibilityManagerService";
            // loadClass throws when the class is absent, and the outer catch rethrows that failure
            // unchanged.
            Class serviceManagerClass2 = classLoader.loadClass(managerName);
            this.serviceManagerClass = serviceManagerClass2;
            String userStateName = forceStopNames != null ? forceStopNames.userStateName : "com.android.server.accessibility.AccessibilityUserState";
            Class userStateClass2 = classLoader.loadClass(userStateName);
            this.userStateClass = userStateClass2;
            String abstractName = binderDiedNames != null ? binderDiedNames.abstractConnectionName : "com.android.server.accessibility.AbstractAccessibilityServiceConnection";
            Class connectionClass2 = classLoader.loadClass(abstractName);
            this.connectionClass = connectionClass2;
            String serviceName = binderDiedNames != null ? binderDiedNames.serviceConnectionName : "com.android.server.accessibility.AccessibilityServiceConnection";
            Class serviceConnectionClass = classLoader.loadClass(serviceName);

            // Arguments are the method name, the expected return type and then the parameter
            // types. A method that is incompatible or static yields null rather than an exception.
            Method onPackagesForceStoppedMethod = getDeclaredMethod(serviceManagerClass2, "onPackagesForceStoppedLocked", Boolean.TYPE, String[].class, userStateClass2);
            this.onPackagesForceStoppedMethod = onPackagesForceStoppedMethod;
            Method binderDiedMethod = getDeclaredMethod(serviceConnectionClass, "binderDied", Void.TYPE);
            this.binderDiedMethod = binderDiedMethod;
            Method getLockMethod = getDeclaredMethod(serviceManagerClass2, "getLock", Object.class);
            this.getLockMethod = getLockMethod;
            Method getCurrentUserStateMethod = getDeclaredMethod(serviceManagerClass2, "getCurrentUserState", userStateClass2);
            this.getCurrentUserStateMethod = getCurrentUserStateMethod;
            Method userStateChangedMethod;
            try {
                userStateChangedMethod = getDeclaredMethod(serviceManagerClass2, "onUserStateChangedLocked", Void.TYPE, userStateClass2);
            } catch (Exception e) {
                // getDeclaredMethod rethrows lookup failures unchecked; fall back to the overload with an extra boolean
                if (!(e instanceof NoSuchMethodException)) {
                    // Failures other than a missing method still propagate to the outer catch and
                    // abort construction.
                    throw e;
                }
                userStateChangedMethod = getDeclaredMethod(serviceManagerClass2, "onUserStateChangedLocked", Void.TYPE, userStateClass2, Boolean.TYPE);
            }
            this.userStateChangedMethod = userStateChangedMethod;
            Field enabledServicesField = getDeclaredField(userStateClass2, "mEnabledServices", Set.class);
            this.enabledServicesField = enabledServicesField;
            Field bindingServicesField = getDeclaredField(userStateClass2, "mBindingServices", Set.class);
            this.bindingServicesField = bindingServicesField;
            Field crashedServicesField = getDeclaredField(userStateClass2, "mCrashedServices", Set.class);
            this.crashedServicesField = crashedServicesField;
            Field userIdField = getDeclaredField(userStateClass2, "mUserId", Integer.TYPE);
            this.userIdField = userIdField;
            Field componentNameField = getDeclaredField(connectionClass2, "mComponentName", ComponentName.class);
            this.componentNameField = componentNameField;
            // Looked up directly instead of through getDeclaredField because two field types are
            // accepted: one compatible with the manager class, or an interface named after the
            // connection class plus "$SystemSupport" that the manager class implements.
            Field systemSupportField = connectionClass2.getDeclaredField("mSystemSupport");
            Class systemSupportType = systemSupportField.getType();
            // mSystemSupport holds either the manager itself or its nested SystemSupport interface
            if (!CacheUtils.isCompatible(systemSupportType, serviceManagerClass2)
                    && (!systemSupportType.getName().equals(connectionClass2.getName() + "$SystemSupport")
                    || !systemSupportType.isInterface() || !systemSupportType.isAssignableFrom(serviceManagerClass2))
                    || Modifier.isStatic(systemSupportField.getModifiers())) {
                // Rejects a field that matches neither accepted type, or one that is static;
                // construction then fails through the outer catch.
                Logger.warn(systemSupportField, "Incompatible accessibility field: ");
                throw null;
            }
            // The field is private in the framework class, so reflective reads need access
            // enabled.
            systemSupportField.setAccessible(true);
            this.systemSupportField = systemSupportField;
            Field contextField = getDeclaredField(serviceManagerClass2, "mContext", Context.class);
            this.contextField = contextField;
            // These containers start empty; installHooks and registerReceiver populate them later.
            this.handles = new ArrayList();
            this.hostRef = new WeakReference(null);
            this.cache = new HashMap();
        } catch (Throwable e) {
            // The same throwable is rethrown, checked ones included, so callers see the original
            // exception type without a throws clause.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Returns an accessible instance field whose type CacheUtils.isCompatible accepts against
     * cls2. An incompatible or static field is logged and yields null, while a missing field
     * propagates as its original exception.
     */
    public static Field getDeclaredField(Class cls, String str, Class cls2) {
        try {
            Field declaredField = cls.getDeclaredField(str);
            if ((!CacheUtils.isCompatible(declaredField.getType(), cls2) || Modifier.isStatic(declaredField.getModifiers()))) {
                Logger.warn(declaredField, "Incompatible accessibility field: ");
                return null;
            }
            declaredField.setAccessible(true);
            return declaredField;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * The parameter types are copied into a new array before lookup; the return-type and static
     * checks match getDeclaredField, so an incompatible method returns null after a warning.
     */
    public static Method getDeclaredMethod(Class cls, String str, Class cls2, Class... clsArr) {
        try {
            Method declaredMethod = cls.getDeclaredMethod(str, (Class[]) Arrays.copyOf(clsArr, clsArr.length));
            if ((!CacheUtils.isCompatible(declaredMethod.getReturnType(), cls2) || Modifier.isStatic(declaredMethod.getModifiers()))) {
                Logger.warn(declaredMethod, "Incompatible accessibility method: ");
                return null;
            }
            declaredMethod.setAccessible(true);
            return declaredMethod;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Reads the field from the given instance and converts the raw value with SetUtils.toSet.
     */
    public static Set getSetFromField(Field field, Object obj) throws IllegalAccessException {
        Object obj2 = field.get(obj);
        return SetUtils.toSet(obj2);
    }

    public final void unhookAll() {
        ArrayList<XposedInterface.HookHandle> list = this.handles;
        // Each unhook failure is recorded and the loop continues, so one failing handle does not
        // leave later ones hooked.
        for (XposedInterface.HookHandle hookHandle : list) {
            try {
                hookHandle.unhook();
            } catch (Throwable e) {
                Failures.record(e);
            }
        }

        // Cleared after the loop, so a repeated call has no handles left to unhook.
        list.clear();

        PackageReceiver packageReceiver = this.receiver;
        if (packageReceiver != null) {
            try {
                if (this.context != null) {
                    // Unregistered only when a context was stored; the receiver field is nulled
                    // even if unregistering throws.
                    this.context.unregisterReceiver(packageReceiver);
                }
            } catch (Throwable e) {
                Failures.record(e);
            }
        }
        this.receiver = null;

        HandlerThread handlerThread2 = this.handlerThread;
        if (handlerThread2 != null) {
            // quitSafely lets messages already queued on the receiver's looper finish before the
            // thread ends.
            handlerThread2.quitSafely();
        }
        this.handlerThread = null;
    }

    /**
     * Reads "enabled", default true; when the read throws, the recorded Failure is replaced by
     * true, so errors leave the feature on.
     */
    public final boolean isEnabled() {
        Object obj;
        try {
            obj = this.prefs.getBoolean("enabled", true);
        } catch (Throwable th) {
            obj = Failures.record(th);
        }
        Boolean bool = Boolean.TRUE;
        if (obj instanceof Failure) {
            obj = bool;
        }
        return ((Boolean) obj).booleanValue();
    }

    /**
     * Reads "reconnect", default false; a failed read also gives false.
     */
    public final boolean shouldReconnect() {
        Object obj;
        try {
            obj = this.prefs.getBoolean("reconnect", false);
        } catch (Throwable th) {
            obj = Failures.record(th);
        }
        Boolean bool = Boolean.FALSE;
        if (obj instanceof Failure) {
            obj = bool;
        }
        return ((Boolean) obj).booleanValue();
    }

    public final void installHooks() {
        Method method = this.onPackagesForceStoppedMethod;
        XposedInterfaceWrapper xposedInterfaceWrapper = this.hookEntry;
        XposedInterface.HookBuilder hookBuilderHook = xposedInterfaceWrapper.hook(method);
        // Both hooks use PROTECTIVE exception mode, and each gets its own PackageStopHooker, with
        // mode 0 for force-stop and mode 1 for binderDied.
        XposedInterface.ExceptionMode exceptionMode2 = XposedInterface.ExceptionMode.PROTECTIVE;
        XposedInterface.HookBuilder exceptionModeIntercept = hookBuilderHook.setExceptionMode(exceptionMode2);
        PackageStopHooker packageStopHooker = new PackageStopHooker((byte) 0);
        packageStopHooker.hookState = this;
        // The fence publishes hookState before the hooker is handed to the framework, which may
        // call it on another thread.
        VarHandle.storeStoreFence();
        XposedInterface.HookHandle hookHandle = exceptionModeIntercept.intercept(packageStopHooker);
        ArrayList list = this.handles;
        list.add(hookHandle);
        XposedInterface.HookBuilder hookBuilderHook2 = xposedInterfaceWrapper.hook(this.binderDiedMethod).setExceptionMode(exceptionMode2);
        PackageStopHooker packageStopHooker2 = new PackageStopHooker((byte) 1);
        packageStopHooker2.hookState = this;
        VarHandle.storeStoreFence();
        list.add(hookBuilderHook2.intercept(packageStopHooker2));
    }

    /**
     * Stores the host first, then returns early if a receiver exists, so at most one receiver and
     * worker thread are kept. The host's mContext supplies the registering context.
     */
    public final void registerReceiver(Object obj) throws IllegalAccessException {
        this.hostRef = new WeakReference(obj);
        if (this.receiver != null) {
            return;
        }
        Field field = this.contextField;
        Context hostContext = (Context) field.get(obj);
        // Broadcasts are delivered on this thread's looper through the Handler, not on the
        // caller's thread; the final registration argument is the flags value.
        HandlerThread handlerThread = new HandlerThread("AccessibilityKeeper");
        handlerThread.start();
        PackageReceiver packageReceiver = new PackageReceiver(this, (byte) 1);
        // The system's broadcast carries a package: URI, which the filter must name to match.
        IntentFilter packageFilter = new IntentFilter("android.intent.action.PACKAGE_UNSTOPPED");
        packageFilter.addDataScheme("package");
        hostContext.registerReceiver(packageReceiver, packageFilter, null, new Handler(handlerThread.getLooper()), 4);
        // Stored only after registration returns, so a throwing registerReceiver leaves these
        // fields unchanged.
        this.receiver = packageReceiver;
        this.context = hostContext;
        this.handlerThread = handlerThread;
    }

    public final void reconnect(Object obj) {
        Object unitReconnect;
        try {
            // A null host or an empty package set skips registration but still counts as success.
            if (obj != null && !this.packages.isEmpty()) {
                Object invoke = this.getLockMethod.invoke(obj, new Object[0]);
                // Registration runs while holding the object returned by the host's getLock, the
                // same lock the manager's own locked methods use.
                synchronized (invoke) {
                    registerReceiver(obj);
                }
            }
            unitReconnect = UnitValue.INSTANCE;
        } catch (Throwable th) {
            // Any failure is recorded instead of thrown; a warning with the error is logged below.
            unitReconnect = Failures.record(th);
        }

        Throwable errorReconnect = ResultExtractor.extractError(unitReconnect);
        if (errorReconnect != null) {
            Log.w("AccessibilityKeeper", "\u5f85\u6a5f\u4e2d\u30b5\u30fc\u30d3\u30b9\u306e\u518d\u958b\u6e96\u5099\u306b\u5931\u6557\u3057\u307e\u3057\u305f", errorReconnect);
        }
    }

    // Rethrows checked reflection failures without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
