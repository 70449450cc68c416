/*
 * Abstract HolderBase subtype that adds no members of its own.
 */
package app.core;

public abstract class AbstractHolder extends HolderBase {}
