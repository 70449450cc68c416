/*
 * Sets up the module app process: onCreate registers activity lifecycle callbacks and installs a
 * StateItem into XposedServiceHelper, then passes on the services already held in that helper's
 * set. listeners is a shared static set that activities join and leave; being copy-on-write, it
 * can be iterated while others add or remove entries. current is volatile, so a write on one
 * thread is seen by reads on any other.
 */
package net.renvezo.accessibilitykeeper;

import android.app.Activity;
import android.util.Log;

import io.github.libxposed.service.XposedServiceHelper;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;

import app.core.ActivityCallbacks;
import app.core.DeathListener;
import app.core.DynamicColorApplier;
import app.core.ModuleService;
import app.core.Provider;
import app.core.StateItem;

public final class ModuleApplication extends android.app.Application {
    public static final CopyOnWriteArraySet<Provider> listeners = new CopyOnWriteArraySet<>();
    public static volatile ModuleService current;

    // UI 設定に従って Dynamic Color を適用するかを返す
    public static boolean isValidMaterialYouAllowed(
        ModuleApplication app,
        Activity activity,
        int theme
    ) {
        // Reads the same app_ui file and dynamic key as the settings screen, defaulting to true.
        return app.getSharedPreferences("app_ui", MODE_PRIVATE)
            .getBoolean("dynamic", true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        var dynamicColorApplier = new DynamicColorApplier(this);
        registerActivityLifecycleCallbacks(
            new ActivityCallbacks(new StateItem(dynamicColorApplier))
        );
        var serviceProvider = new StateItem(this);
        HashSet<?> serviceCaches = XposedServiceHelper.mCache; // libxposed-service の内部キャッシュ
        // Holding the set's lock makes assigning mListener and draining the set a single step for
        // any other code that locks the same set.
        synchronized(serviceCaches) {
            XposedServiceHelper.mListener = serviceProvider;
            if(!serviceCaches.isEmpty()) { // 先行バインド済みのサービスをアプリへ即時配送
                var serviceIterator = serviceCaches.iterator();
                while(serviceIterator.hasNext()) {
                    try {
                        var libxposedService = (ModuleService) serviceIterator.next();
                        // linkToDeath throws if the binder is already dead, so such a service,
                        // like an element that fails the cast, is logged and dropped instead of
                        // being passed on.
                        libxposedService.service
                            .asBinder()
                            .linkToDeath(new DeathListener(libxposedService), 0);
                        XposedServiceHelper.mListener.onServiceBind(libxposedService);
                    } catch(Throwable t) {
                        Log.e("XposedServiceHelper", "registerListener", t);
                        serviceIterator.remove(); // 配送に失敗した要素を除去
                    }
                }
                XposedServiceHelper.mCache.clear(); // 配送後に内部キャッシュを空にする
            }
        }
    }
}
