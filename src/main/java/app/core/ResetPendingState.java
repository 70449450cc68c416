/*
 * Crash-guard report: a reset was requested and not yet applied.
 */
package app.core;

public final class ResetPendingState {
    public static final ResetPendingState INSTANCE = new ResetPendingState();

    private ResetPendingState() {
    }
}
