/*
 * A result that holds the error an action threw instead of its value.
 */
package app.core;

public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
