/*
 * Reports the start healthy once the scheduled delay has passed, unless a later schedule replaced
 * it.
 */
package app.core;

public final class ResetTask implements Runnable {
    public CrashGuard owner;
    public long generation;

    @Override
    public void run() {
        owner.markHealthy(generation);
    }
}
