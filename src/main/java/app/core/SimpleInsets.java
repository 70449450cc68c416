/*
 * Final concrete subclass of BaseCompat that declares no members.
 */
package app.core;

public final class SimpleInsets extends BaseCompat {
}
