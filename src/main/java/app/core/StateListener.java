/*
 * Callback interface with three hooks: enter, exit and reset.
 */
package app.core;

public interface StateListener {
    void onEnter();

    void onExit();

    void onReset();
}
