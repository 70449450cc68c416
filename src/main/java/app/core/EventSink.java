/*
 * Writes the crash guard's events to the system log.
 */
package app.core;

import android.util.Log;

public final class EventSink {
    public void record(String event) {
        Log.i("AccessibilityKeeper", event);
    }
}
