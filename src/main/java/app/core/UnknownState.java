/*
 * Crash-guard report: no usable report.
 */
package app.core;

public final class UnknownState {
    public static final UnknownState INSTANCE = new UnknownState();

    private UnknownState() {
    }
}
