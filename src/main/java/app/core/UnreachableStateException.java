/*
 * Thrown where a crash-guard state matched none of the known ones.
 */
package app.core;

public final class UnreachableStateException extends IllegalStateException {
}
