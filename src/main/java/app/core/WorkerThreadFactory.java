/*
 * Makes the settings screen's background thread.
 */
package app.core;

import java.util.concurrent.ThreadFactory;

public final class WorkerThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable task) {
        Thread thread = new Thread(task, "settings-worker");
        // The thread is a daemon, so a pending background write does not hold the process open;
        // every thread made here gets the same name.
        thread.setDaemon(true);
        return thread;
    }
}
