/*
 * Runs the held dynamic colour hook before each activity is created.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * impl must be a DynamicColorApplier, or every activity creation throws ClassCastException at
     * the cast below.
     */
    public final StateItem item;

    public ActivityCallbacks(StateItem item) {
        this.item = item;
    }

    /**
     * Pre-created runs before the activity's onCreate, so the colours are in place before any view
     * is inflated; the platform calls it from API 29 on.
     */
    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        ((DynamicColorApplier) item.impl).apply(activity);
    }

    /**
     * The remaining callbacks only satisfy the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
