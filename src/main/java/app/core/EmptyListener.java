/*
 * Gives every Listener callback an empty body, so subclasses override only the callbacks they
 * need.
 */
package app.core;

public abstract class EmptyListener implements Listener {
    @Override
    public void onClose() {
    }

    @Override
    public void onOpen(Target target) {
    }

    @Override
    public void onRelease(Target target) {
    }

    @Override
    public void onReset() {
    }
}
