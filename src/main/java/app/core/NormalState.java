/*
 * Crash-guard report: hooks run normally.
 */
package app.core;

public final class NormalState {
    public static final NormalState INSTANCE = new NormalState();

    private NormalState() {
    }
}
