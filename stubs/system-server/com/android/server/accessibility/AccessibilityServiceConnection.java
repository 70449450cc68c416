/*
 * Stand-in for system_server's AccessibilityServiceConnection: when the service's binder dies,
 * the service is marked crashed in the current user state, as the platform does.
 */
package com.android.server.accessibility;

import android.content.ComponentName;

public class AccessibilityServiceConnection extends AbstractAccessibilityServiceConnection {
    AccessibilityServiceConnection(ComponentName componentName, AccessibilityManagerService manager) {
        super(componentName, manager);
    }

    public void binderDied() {
        synchronized (mSystemSupport.getLock()) {
            AccessibilityUserState userState = mSystemSupport.getCurrentUserState();
            userState.mBindingServices.remove(mComponentName);
            userState.mCrashedServices.add(mComponentName);
        }
    }
}
