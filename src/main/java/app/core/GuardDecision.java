/*
 * What CrashGuard.evaluate decided: whether the hooks may start, the state saved, and whether the
 * stored state was reset.
 */
package app.core;

public final class GuardDecision {
    public final boolean allowed;
    public final CrashState state;
    public final boolean reset;

    public GuardDecision(boolean allowed, CrashState state, boolean reset) {
        this.allowed = allowed;
        this.state = state;
        this.reset = reset;
    }
}
