/*
 * Gives the error of a Failure result, or null for any other result.
 */
package app.core;

public final class ResultExtractor {
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure failure ? failure.exception : null;
    }
}
