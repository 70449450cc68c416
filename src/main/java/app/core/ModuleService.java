/*
 * The framework's module service as the app holds it: its binder, and the remote preferences
 * behind it.
 */
package app.core;

import android.content.SharedPreferences;

import io.github.libxposed.service.IXposedService;

public final class ModuleService implements ModulePrefs {
    public final IXposedService service;

    public ModuleService(IXposedService service) {
        this.service = service;
    }

    @Override
    public SharedPreferences getPrefs(String group) {
        return service.getRemotePreferences(group);
    }
}
