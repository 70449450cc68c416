/*
 * The module's entry in system_server, named in META-INF/xposed/java_init.list. Once system_server
 * is loaded it asks the crash guard whether this start may hook, installs KeeperHooks only when it
 * may, and schedules the healthy report that clears the pending start.
 */
package net.renvezo.accessibilitykeeper;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import app.core.CrashGuard;
import app.core.EventSink;
import app.core.GuardDecision;
import app.core.Logger;
import app.core.Provider;
import app.core.WarningLogger;

import io.github.libxposed.api.XposedInterfaceWrapper;
import io.github.libxposed.api.XposedModuleInterface;

public final class HookEntry extends XposedInterfaceWrapper implements XposedModuleInterface {
    /**
     * This thread-safe set is handed to KeeperHooks as this same instance, so both sides share it.
     */
    public final Set<ComponentName> waiting = ConcurrentHashMap.newKeySet();
    public CrashGuard guard;
    public KeeperHooks hooks;

    @Override
    public void onSystemServerLoaded(SystemServerLoadedParam param) {
        // The same remote preferences supply both the reset epoch read below and the hooks'
        // settings.
        SharedPreferences prefs = getRemotePreferences(KeeperHooks.GROUP);
        Context context = ActivityThread.currentApplication();
        guard = new CrashGuard();
        guard.logger = new WarningLogger();
        // The state file lives in the data directory of the application that ActivityThread
        // reports.
        guard.file = new File(context.getDataDir(), "crash_guard.properties");
        guard.stateStore = new Logger(context);
        guard.telemetry = new EventSink();
        guard.fingerprintProvider = new Provider(1);
        guard.clockProvider = new Provider(0);
        // A single daemon thread runs the delayed healthy report without holding up shutdown.
        guard.scheduler = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "CrashGuard");
            thread.setDaemon(true);
            return thread;
        });
        guard.lock = new Object();
        // contains is checked first so that a key never set gives null rather than 0; the 0L
        // default only satisfies the signature.
        Long resetEpoch = prefs.contains("crash_guard_reset_epoch") ? prefs.getLong("crash_guard_reset_epoch", 0L) : null;
        GuardDecision decision = guard.evaluate(resetEpoch, false);
        // A refused start returns here, with no hooks installed and no healthy report scheduled.
        if (!decision.allowed) return;
        hooks = new KeeperHooks(this, param.getClassLoader(), prefs, waiting);
        hooks.install();
        // This is scheduled only after install returns, so a start that throws while installing
        // never reaches the healthy report.
        guard.schedulePendingReset();
    }
}
