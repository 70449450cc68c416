/*
 * When the service's binder dies, forgets the service if it is still the current one and tells
 * the app's listeners.
 */
package app.core;

import android.os.IBinder;

import net.renvezo.accessibilitykeeper.ModuleApplication;

public final class DeathListener implements IBinder.DeathRecipient {
    public final ModuleService service;

    public DeathListener(ModuleService service) {
        this.service = service;
    }

    @Override
    public void binderDied() {
        if (ModuleApplication.current != service) return;
        ModuleApplication.current = null;
        for (Provider listener : ModuleApplication.listeners) listener.invoke();
    }
}
