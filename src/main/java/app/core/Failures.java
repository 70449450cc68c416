/*
 * Turns a thrown error into a Failure result.
 */
package app.core;

public final class Failures {
    public static Failure failure(Throwable error) {
        return new Failure(error);
    }

    public static Failure record(Throwable error) {
        return failure(error);
    }
}
