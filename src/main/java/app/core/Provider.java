/*
 * A callback without arguments. As given, it supplies the crash guard's inputs: mode 0 the wall
 * clock in milliseconds, mode 1 the build fingerprint; listeners override invoke.
 */
package app.core;

import android.os.Build;

public class Provider {
    public final int mode;

    public Provider(int mode) {
        this.mode = mode;
    }

    protected Provider() {
        this(-1);
    }

    public Object invoke() {
        return mode == 0 ? (Object) System.currentTimeMillis() : Build.FINGERPRINT;
    }

    public final Object get() {
        return invoke();
    }
}
