/*
 * Persists start-attempt state in a properties file and decides whether a start may proceed,
 * refusing once three unfinished starts fall inside a ten-minute window. evaluate runs under lock:
 * it marks the new start pending, counts a still-pending previous start as a failure, and saves
 * the result. schedulePendingReset queues a ResetTask tagged with the current generation.
 * markHealthy clears pending and failure counts unless its expected generation is stale. After
 * each decision, the state is handed to reportState outside the lock.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class CrashGuard {
    public WarningLogger logger;
    public File file;
    public Logger stateStore;
    public EventSink telemetry;
    public Provider fingerprintProvider;
    public Provider clockProvider;
    public ScheduledExecutorService scheduler;
    /**
     * Incremented by every cancelPendingReset. markHealthy compares it with the value captured at
     * scheduling time, so callbacks from superseded schedules are ignored.
     */
    public long generation;
    public Object lock;
    /**
     * Most recent state set by evaluate or markHealthy. markHealthy falls back to it when the file
     * cannot be read.
     */
    public CrashState lastState;
    public ScheduledFuture pendingReset;

    private static final int MAX_FAILURES = 3;
    private static final long FAILURE_WINDOW_MS = 600000L;
    private static final long HEALTHY_DELAY_MS = 50000L;

    public GuardDecision evaluate(Long resetEpoch, boolean force) {
        GuardDecision decision;
        CrashState savedState;
        synchronized (lock) {
            // Cancels any queued health report first, so a timer from an earlier attempt cannot
            // clear the pending flag of this one.
            cancelPendingReset();
            CrashState state = readState();
            long now = ((Number) clockProvider.get()).longValue();
            String fingerprint = (String) fingerprintProvider.get();
            boolean versionChanged = false;
            // A reset is triggered by a stored module version other than 20, a changed
            // fingerprint, or, only when the caller passes one, a differing reset epoch.
            if (state != null && state.moduleVersion != 20) {
                versionChanged = true;
            }
            boolean fingerprintChanged = false;
            if (state != null && !CacheUtils.equal(state.fingerprint, fingerprint)) {
                fingerprintChanged = true;
            }
            boolean epochChanged = false;
            if (state != null && resetEpoch != null && state.resetEpoch != resetEpoch.longValue()) {
                epochChanged = true;
            }
            boolean isReset = versionChanged || fingerprintChanged || epochChanged;
            // Uses the caller's epoch if given, else the stored epoch, else 0.
            long effectiveEpoch = resetEpoch != null ? resetEpoch.longValue() :
                    (state != null ? state.resetEpoch : 0L);
            // A missing or unreadable file, or any reset condition, starts fresh: pending from
            // now, zero failures, not blocked. isReset can only be true when a stored state
            // exists.
            if (state == null || isReset) {
                CrashState newState = new CrashState(20, fingerprint, effectiveEpoch, true, now, 0, 0L, false);
                saveState(newState);
                if (isReset) {
                    telemetry.record("CRASH_GUARD_RESET version=20 epoch=" + effectiveEpoch);
                }
                decision = new GuardDecision(true, newState, isReset);
            } else if (state.blocked) {
                logger.log("CRASH_GUARD_BLOCKED failures=" + state.failures + " version=20", null);
                decision = new GuardDecision(false, state, false);
            } else if (state.pending && !force) {
                // The previous start never reported healthy; count it as a failure within the window.
                long pendingDuration = now >= state.pendingAtMs ? now - state.pendingAtMs : 0;
                // If the clock moved backwards, the age is taken as 0 so the window is not
                // skipped.
                long failureAge = state.windowStartMs > 0 && now >= state.windowStartMs ? now - state.windowStartMs : 0;
                // Example: with one failure at windowStartMs 1000 and now 301000, the age of
                // 300000 is inside the window, giving 2 failures and keeping start 1000. At now
                // 701000 the count restarts at 1 with the window starting at now.
                boolean insideWindow = state.failures > 0 && state.windowStartMs > 0 && failureAge <= FAILURE_WINDOW_MS;
                int newFailures = insideWindow ? state.failures + 1 : 1;
                long windowStart = insideWindow ? state.windowStartMs : now;

                // A previous start pending longer than ten minutes is not counted as a failure:
                // pending restarts at now and the failure count is cleared.
                if (pendingDuration > FAILURE_WINDOW_MS) {
                    CrashState newState = CrashState.copy(state, null, true, now, 0, 0L, false, 7);
                    saveState(newState);
                    decision = new GuardDecision(true, newState, false);
                } else if (newFailures >= MAX_FAILURES) {
                    CrashState newState = CrashState.copy(state, null, false, 0L, newFailures, windowStart, true, 7);
                    saveState(newState);
                    logger.log("CRASH_GUARD_TRIPPED failures=" + newFailures + "/" + MAX_FAILURES + " windowMs=" + FAILURE_WINDOW_MS, null);
                    decision = new GuardDecision(false, newState, false);
                } else {
                    CrashState newState = CrashState.copy(state, null, true, now, newFailures, windowStart, false, 7);
                    saveState(newState);
                    logger.log("CRASH_GUARD_INCOMPLETE_PREVIOUS failures=" + newFailures + "/" + MAX_FAILURES, null);
                    decision = new GuardDecision(true, newState, false);
                }
            } else {
                // Reached when the previous start was not pending, or when force is set. A new
                // pending start begins and prior failures are cleared.
                CrashState newState = CrashState.copy(state, null, true, now, 0, 0L, false, 231);
                saveState(newState);
                decision = new GuardDecision(true, newState, false);
            }
            CrashState result = decision.state;
            lastState = result;
            savedState = result;
        }
        // Runs outside the lock so a slow or failing state store does not hold other callers.
        reportState(savedState);
        return decision;
    }

    public void cancelPendingReset() {
        // Increments before cancelling. cancel(false) does not stop a task that is already
        // running, but that task's generation will no longer match.
        generation++;
        if (pendingReset != null) {
            pendingReset.cancel(false);
        }
        pendingReset = null;
    }

    public CrashState readState() {
        // A null result makes evaluate treat this as a first start.
        if (!file.exists()) return null;
        try {
            Properties props = new Properties();
            FileInputStream input = new FileInputStream(file);
            try {
                props.load(input);
            } catch (Throwable t) {
                CacheUtils.closeSuppressed(input, t);
                throw t;
            }
            input.close();
            // Each missing field, or one the Parsers helpers return null for, defaults to 0, an
            // empty string or false. Booleans count as true only for the exact text "true".
            String moduleVersionStr = props.getProperty("module_version");
            Integer parsedVersion = moduleVersionStr != null ? Parsers.parseInt(moduleVersionStr) : null;
            int moduleVersion = parsedVersion != null ? parsedVersion : 0;
            String fingerprint = props.getProperty("fingerprint");
            if (fingerprint == null) fingerprint = "";
            String epochStr = props.getProperty("reset_epoch");
            Long parsedEpoch = epochStr != null ? Parsers.parseLong(epochStr) : null;
            long resetEpoch = parsedEpoch != null ? parsedEpoch : 0L;
            String pendingStr = props.getProperty("pending");
            boolean pending = pendingStr != null && pendingStr.equals("true");
            String pendingAtStr = props.getProperty("pending_at_ms");
            Long parsedPendingAt = pendingAtStr != null ? Parsers.parseLong(pendingAtStr) : null;
            long pendingAtMs = parsedPendingAt != null ? parsedPendingAt : 0L;
            String failStr = props.getProperty("failures");
            Integer parsedFailures = failStr != null ? Parsers.parseInt(failStr) : null;
            int failures = parsedFailures != null ? parsedFailures : 0;
            String windowStr = props.getProperty("window_start_ms");
            Long parsedWindowStart = windowStr != null ? Parsers.parseLong(windowStr) : null;
            long windowStartMs = parsedWindowStart != null ? parsedWindowStart : 0L;
            String blockedStr = props.getProperty("blocked");
            boolean blocked = blockedStr != null && blockedStr.equals("true");
            return new CrashState(moduleVersion, fingerprint, resetEpoch, pending, pendingAtMs, failures, windowStartMs, blocked);
        } catch (Throwable e) {
            logger.log("CRASH_GUARD_LOAD_FAILED path=" + file.getPath(), e);
            return null;
        }
    }

    public void markHealthy(Long expectedGeneration) {
        CrashState newState;
        synchronized (lock) {
            // A null expected generation skips the staleness check, so direct calls always apply.
            if (expectedGeneration != null && expectedGeneration.longValue() != generation) return;
            pendingReset = null;
            CrashState current = readState();
            if (current == null) {
                // With no readable file, uses the last in-memory state, or a fresh one with
                // version 20 and the current fingerprint.
                current = lastState != null ? lastState : new CrashState(20, (String) fingerprintProvider.get(), 0L, false, 0L, 0, 0L, false);
            }
            // Takes the current fingerprint and clears pending, failures, window start and
            // blocked.
            newState = CrashState.copy(current, (String) fingerprintProvider.get(), false, 0L, 0, 0L, false, 4);
            saveState(newState);
            lastState = newState;
            telemetry.record("CRASH_GUARD_HEALTHY version=20");
        }
        reportState(newState);
    }

    public void reportState(CrashState state) {
        Object result;
        try {
            // Failures are captured as a result value and logged instead of thrown, so evaluate
            // and markHealthy never fail because of reporting.
            stateStore.write(state);
            result = UnitValue.INSTANCE;
        } catch (Throwable t) {
            result = Failures.failure(t);
        }
        Throwable error = ResultExtractor.exceptionOrNull(result);
        if (error != null) {
            logger.log("CRASH_GUARD_REPORT_FAILED", error);
        }
    }

    // Writes to a temporary file first and renames it over the state file.
    public void saveState(CrashState state) {
        // The temp file sits beside the target, so the rename stays within one directory.
        File tmpFile = new File(file.getPath() + ".tmp");
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            Properties props = new Properties();
            props.setProperty("module_version", String.valueOf(state.moduleVersion));
            props.setProperty("fingerprint", state.fingerprint);
            props.setProperty("reset_epoch", String.valueOf(state.resetEpoch));
            props.setProperty("pending", String.valueOf(state.pending));
            props.setProperty("pending_at_ms", String.valueOf(state.pendingAtMs));
            props.setProperty("failures", String.valueOf(state.failures));
            props.setProperty("window_start_ms", String.valueOf(state.windowStartMs));
            props.setProperty("blocked", String.valueOf(state.blocked));
            FileOutputStream output = new FileOutputStream(tmpFile);
            try {
                props.store(output, "AccessibilityKeeper SystemServer CrashGuard");
                output.flush();
                // Forces the bytes to disk before the rename, so the renamed file cannot be left
                // with unwritten content after a power loss.
                output.getFD().sync();
            } catch (Throwable t) {
                CacheUtils.closeSuppressed(output, t);
                throw t;
            }
            output.close();
            // On a failed rename, the old state file is left as it was and the temp copy is
            // removed. Nothing is thrown.
            if (!tmpFile.renameTo(file)) {
                tmpFile.delete();
                logger.log("CRASH_GUARD_RENAME_FAILED path=" + file.getPath(), null);
            }
        } catch (Throwable e) {
            try {
                if (tmpFile.exists()) tmpFile.delete();
            } catch (Throwable ignored) {
                Failures.failure(ignored);
            }
            logger.log("CRASH_GUARD_SAVE_FAILED path=" + file.getPath(), e);
        }
    }

    public void schedulePendingReset() {
        synchronized (lock) {
            cancelPendingReset();
            // Captured after cancelPendingReset's increment, so only this schedule's task matches.
            long gen = generation;
            ResetTask task = new ResetTask();
            task.owner = this;
            task.generation = gen;
            // Replaces any earlier schedule, since cancelPendingReset above already cancelled it.
            pendingReset = scheduler.schedule(task, HEALTHY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }
}
