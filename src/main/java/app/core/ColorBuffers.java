/*
 * Per-thread buffers for colour conversions.
 */
package app.core;

public final class ColorBuffers {
    public static final ThreadLocal<double[]> XYZ = new ThreadLocal<>();
}
