/*
 * Single-method interface for objects whose contents can be cleared.
 */
package app.core;

public interface Clearable {
    void clear();
}
