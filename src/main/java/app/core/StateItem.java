/*
 * Holds one object for a callback. As the service listener, onServiceBind makes the delivered
 * service the current one, watches its binder and tells every listener of the app.
 */
package app.core;

import io.github.libxposed.service.XposedServiceHelper;

import net.renvezo.accessibilitykeeper.ModuleApplication;

public final class StateItem implements XposedServiceHelper.OnServiceListener {
    public final Object impl;

    public StateItem(Object impl) {
        this.impl = impl;
    }

    @Override
    public void onServiceBind(Object delivered) {
        ModuleService service = (ModuleService) delivered;
        try {
            service.service.asBinder().linkToDeath(new DeathListener(service), 0);
        } catch (android.os.RemoteException e) {
            return;
        }
        ModuleApplication.current = service;
        for (Provider listener : ModuleApplication.listeners) listener.invoke();
    }
}
