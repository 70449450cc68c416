/*
 * Tests start the hook side the way the framework does and then call system_server methods through
 * the installed hooks. start() asks HostFramework to start system_server, which returns the
 * HookEntry. It then builds an AccessibilityManagerService from system_server's class loader,
 * takes its current user state and seeds it with two enabled services, of which s1 is also
 * binding. forceStop() and binderDied() go through framework.call so the hooks wrap the original
 * methods. The tests then read private sets and fields back by reflection and match log lines
 * under KeeperHooks.TAG. Settings must be written before start(), and crash guard state carries
 * across start() calls within one test.
 */
package net.renvezo.accessibilitykeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import io.github.libxposed.api.HostFramework;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.core.CrashState;

/** Starts the hooked side as the framework does and drives system_server through its hooks. */
@RunWith(RobolectricTestRunner.class)
public class HookEntryTest {
    /**
     * Prefix for the accessibility classes loaded from system_server's class loader.
     */
    private static final String PKG = "com.android.server.accessibility.";
    /**
     * s1 lives in package "a" and s2 in "c", so forceStop("a", "b") reaches only s1, and "b" has
     * no seeded service.
     */
    private final ComponentName s1 = new ComponentName("a", "a.S1");
    private final ComponentName s2 = new ComponentName("c", "c.S2");
    private Application app;
    private SharedPreferences settings;
    private HostFramework framework;
    /**
     * Both are replaced on each start(): manager is the reflectively built service, and state is
     * its current user state.
     */
    private Object manager;
    private Object state;

    @Before
    public void setUp() throws Exception {
        // Sends log output to stdout so hook logs appear in test output; logged() reads ShadowLog
        // either way.
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        // Same preference group the hooks use; tests write to it before calling start().
        settings = app.getSharedPreferences(KeeperHooks.GROUP, Context.MODE_PRIVATE);
    }

    private HookEntry start() throws Exception {
        // A new HostFramework per call, so every start() installs the hooks again and counts as
        // one more start for the crash guard.
        framework = new HostFramework(app);
        HookEntry entry = (HookEntry) framework.startSystemServer();
        Class<?> managerClass = framework.systemServer.loadClass(PKG + "AccessibilityManagerService");
        Constructor<?> create = managerClass.getDeclaredConstructor(Context.class);
        create.setAccessible(true);
        // Built with the application as its Context; the constructor is private to the test, hence
        // setAccessible.
        manager = create.newInstance(app);
        state = invoke(manager, "getCurrentUserState");
        set("mEnabledServices").add(s1);
        set("mEnabledServices").add(s2);
        set("mBindingServices").add(s1);
        return entry;
    }

    private Object forceStop(String... packages) throws Throwable {
        // Calls the hooked method with the package array and the user state; its return value is
        // what the hooks hand back, e.g. true when services were kept.
        return framework.call(method(manager.getClass(), "onPackagesForceStoppedLocked"), manager, packages, state);
    }

    private void binderDied(ComponentName service) throws Throwable {
        Class<?> connectionClass = framework.systemServer.loadClass(PKG + "AccessibilityServiceConnection");
        Constructor<?> create = connectionClass.getDeclaredConstructor(ComponentName.class, manager.getClass());
        create.setAccessible(true);
        // binderDied runs on a new connection for the given service, tied to the current manager,
        // so each call looks like a fresh connection dying.
        framework.call(method(connectionClass, "binderDied"), create.newInstance(service, manager));
    }

    @SuppressWarnings("unchecked")
    private Set<ComponentName> set(String name) throws Exception {
        // Unchecked cast: the tests rely on these state fields holding sets of ComponentName.
        return (Set<ComponentName>) field(state.getClass(), name).get(state);
    }

    private Object managerField(String name) throws Exception {
        return field(manager.getClass(), name).get(manager);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Method method(Class<?> type, String name) {
        // Picks the first declared method with the name, ignoring overloads and superclasses; the
        // AssertionError below makes a renamed method fail the test.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) return method;
        }
        throw new AssertionError(name);
    }

    private static Object invoke(Object target, String name) throws Exception {
        Method method = method(target.getClass(), name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    private static boolean logged(String prefix) {
        // Prefix match, so a test need not know the rest of a log line.
        return ShadowLog.getLogsForTag(KeeperHooks.TAG).stream().anyMatch(item -> item.msg.startsWith(prefix));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, about 5 seconds, idling the main looper each time so broadcast
        // receivers posted there get to run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold after polling.
        assertTrue(condition.getAsBoolean());
    }

    private SharedPreferences report() {
        // The crash guard report lives in device-protected storage, apart from the settings group.
        return app.createDeviceProtectedStorageContext().getSharedPreferences("crash_guard_status", Context.MODE_PRIVATE);
    }

    @Test
    public void waitModeKeepsAndParksServicesOfStoppedPackages() throws Throwable {
        HookEntry entry = start();
        // With "a" and "b" stopped, s1 stays enabled, leaves the binding set, is marked crashed
        // and waits. Only "b" reaches the original, and the log shows waiting=1.
        assertEquals(true, forceStop("a", "b"));
        assertTrue(set("mEnabledServices").contains(s1));
        assertFalse(set("mBindingServices").contains(s1));
        assertTrue(set("mCrashedServices").contains(s1));
        assertEquals(Set.of(s1), entry.waiting);
        assertEquals(List.of(List.of("b")), managerField("mForceStopped"));
        assertTrue(logged("KEPT a/.S1 reconnect=false waiting=1"));
    }

    @Test
    public void everyPackageKeptSkipsTheOriginal() throws Throwable {
        start();
        forceStop("a");
        // When every package is kept, the original is not called at all, so nothing is recorded.
        assertEquals(List.of(), managerField("mForceStopped"));
    }

    @Test
    public void reconnectModeClearsTheCrashOfARecentlyKeptService() throws Throwable {
        // system_server runs well past boot; the test clock starts near zero uptime.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // Reconnect mode: kept services are not parked.
        settings.edit().putBoolean(KeeperHooks.KEY_RECONNECT, true).commit();
        HookEntry entry = start();
        forceStop("a", "b");
        // Nothing waits, and s1 carries no crash mark after the stop.
        assertTrue(entry.waiting.isEmpty());
        assertFalse(set("mCrashedServices").contains(s1));
        // A binder death of the just-kept s1 clears its crash mark and triggers one user-state
        // change.
        binderDied(s1);
        assertFalse(set("mCrashedServices").contains(s1));
        assertEquals(1, managerField("mUserStateChanges"));
        // A service that was not kept keeps its crash mark.
        binderDied(s2);
        assertTrue(set("mCrashedServices").contains(s2));
        // Ten seconds later s1 is no longer recent: its death leaves the crash mark and adds no
        // user-state change.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        binderDied(s1);
        assertTrue(set("mCrashedServices").contains(s1));
        assertEquals(1, managerField("mUserStateChanges"));
    }

    @Test
    public void disabledOrExcludedRunsTheOriginalUnchanged() throws Throwable {
        // Keeping is disabled: the original runs with both packages and removes s1 itself.
        settings.edit().putBoolean(KeeperHooks.KEY_ENABLED, false).commit();
        start();
        forceStop("a", "b");
        assertFalse(set("mEnabledServices").contains(s1));
        assertEquals(List.of(List.of("a", "b")), managerField("mForceStopped"));

        // Re-enabled but with "a" excluded: the outcome matches the disabled case. The second
        // start() builds a fresh manager and state.
        settings.edit().putBoolean(KeeperHooks.KEY_ENABLED, true).putStringSet(KeeperHooks.KEY_EXCLUDED, Set.of("a")).commit();
        start();
        forceStop("a", "b");
        assertFalse(set("mEnabledServices").contains(s1));
        assertEquals(List.of(List.of("a", "b")), managerField("mForceStopped"));
    }

    @Test
    public void unstoppedBroadcastResumesOnlyThatPackage() throws Throwable {
        HookEntry entry = start();
        forceStop("a", "c");
        // Both stopped packages have a seeded service, so both wait.
        assertEquals(Set.of(s1, s2), entry.waiting);
        // "x" has no waiting service; this broadcast must change nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_UNSTOPPED, Uri.fromParts("package", "x", null)));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_UNSTOPPED, Uri.fromParts("package", "a", null)));
        // Broadcasts arrive asynchronously, so the test waits for the resume log line.
        await(() -> logged("RESUMED a user=0"));
        // Only s1 resumes: s2 keeps waiting and keeps its crash mark, and there is one user-state
        // change.
        assertEquals(Set.of(s2), entry.waiting);
        assertEquals(Set.of(s2), set("mCrashedServices"));
        assertEquals(1, managerField("mUserStateChanges"));
    }

    @Test
    public void crashGuardBlocksAfterThreeUnhealthyStartsUntilReset() throws Throwable {
        // The first three starts install hooks; none is marked healthy, so each counts as a
        // failure.
        for (int i = 0; i < 3; i++) {
            assertTrue(start().hooks != null);
        }
        // The fourth start is blocked: no hooks, so the original force-stop runs untouched.
        HookEntry blocked = start();
        assertNull(blocked.hooks);
        forceStop("a");
        assertEquals(List.of(List.of("a")), managerField("mForceStopped"));
        assertTrue(report().getBoolean("blocked", false));
        assertEquals(3, report().getInt("failures", 0));
        // The block persists across further starts until a reset.
        assertNull(start().hooks);

        // A reset epoch in settings that differs from the reported one lifts the block, and the
        // report records epoch 5.
        settings.edit().putLong("crash_guard_reset_epoch", 5L).commit();
        HookEntry fresh = start();
        forceStop("a");
        assertEquals(List.of(), managerField("mForceStopped"));
        assertFalse(report().getBoolean("blocked", true));
        assertEquals(5L, report().getLong("reset_epoch", 0L));
        // The new start stays pending until it is marked healthy.
        assertTrue(fresh.guard.readState().pending);

        // A report from a superseded schedule is ignored; the current one clears pending.
        fresh.guard.markHealthy(fresh.guard.generation - 1);
        assertTrue(fresh.guard.readState().pending);
        // The current generation clears pending and resets the failure count to zero.
        fresh.guard.markHealthy(fresh.guard.generation);
        CrashState healthy = fresh.guard.readState();
        assertFalse(healthy.pending);
        assertEquals(0, healthy.failures);
    }
}
