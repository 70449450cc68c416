/*
 * Reports whether Android system tracing is currently enabled.
 */
package app.core;

import android.os.Trace;

public abstract class TraceSupport {
    public static boolean isTraceEnabled() {
        return Trace.isEnabled();
    }
}
