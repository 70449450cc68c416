/*
 * One saved crash-guard state, in the order of the state file's keys.
 */
package app.core;

public final class CrashState {
    public final int moduleVersion;
    public final String fingerprint;
    public final long resetEpoch;
    public final boolean pending;
    public final long pendingAtMs;
    public final int failures;
    public final long windowStartMs;
    public final boolean blocked;

    public CrashState(int moduleVersion, String fingerprint, long resetEpoch, boolean pending, long pendingAtMs, int failures, long windowStartMs, boolean blocked) {
        this.moduleVersion = moduleVersion;
        this.fingerprint = fingerprint;
        this.resetEpoch = resetEpoch;
        this.pending = pending;
        this.pendingAtMs = pendingAtMs;
        this.failures = failures;
        this.windowStartMs = windowStartMs;
        this.blocked = blocked;
    }

    /**
     * A copy with the given values, but for those whose bit is set in mask: bit 1 fingerprint,
     * 3 pending, 4 pendingAtMs, 5 failures, 6 windowStartMs, 7 blocked keep the old value. The
     * module version and reset epoch (bits 0 and 2) always stay.
     */
    public static CrashState copy(CrashState state, String fingerprint, boolean pending, long pendingAtMs, int failures, long windowStartMs, boolean blocked, int mask) {
        return new CrashState(
                state.moduleVersion,
                (mask & 2) != 0 ? state.fingerprint : fingerprint,
                state.resetEpoch,
                (mask & 8) != 0 ? state.pending : pending,
                (mask & 16) != 0 ? state.pendingAtMs : pendingAtMs,
                (mask & 32) != 0 ? state.failures : failures,
                (mask & 64) != 0 ? state.windowStartMs : windowStartMs,
                (mask & 128) != 0 ? state.blocked : blocked);
    }
}
