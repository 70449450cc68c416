/*
 * Stand-in for system_server's AbstractAccessibilityServiceConnection: the bound service's
 * component and the manager it reports to.
 */
package com.android.server.accessibility;

import android.content.ComponentName;

public abstract class AbstractAccessibilityServiceConnection {
    final ComponentName mComponentName;
    protected final AccessibilityManagerService mSystemSupport;

    AbstractAccessibilityServiceConnection(ComponentName componentName, AccessibilityManagerService manager) {
        mComponentName = componentName;
        mSystemSupport = manager;
    }
}
