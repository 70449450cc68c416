/*
 * Abstract subclass of CacheUtils that declares no members of its own.
 */
package app.core;

public abstract class BaseCrashHelper extends CacheUtils {
}
