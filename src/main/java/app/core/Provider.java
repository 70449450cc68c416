/*
 * Supplies the crash guard's inputs: mode 0 the wall clock in milliseconds, mode 1 the build
 * fingerprint.
 */
package app.core;

import android.os.Build;

public class Provider {
    public final int mode;

    public Provider(int mode) {
        this.mode = mode;
    }

    public Object get() {
        return mode == 0 ? (Object) System.currentTimeMillis() : Build.FINGERPRINT;
    }
}
