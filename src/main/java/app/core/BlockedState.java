/*
 * Crash-guard report: hooks blocked after this many failed starts.
 */
package app.core;

public final class BlockedState {
    public final int failures;

    public BlockedState(int failures) {
        this.failures = failures;
    }
}
