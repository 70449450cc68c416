/*
 * Stand-in for system_server's AccessibilityUserState (android-all's needs a running
 * system_server): the service sets of one user that the module reads and changes.
 */
package com.android.server.accessibility;

import android.content.ComponentName;

import java.util.HashSet;
import java.util.Set;

public class AccessibilityUserState {
    final int mUserId;
    final Set<ComponentName> mEnabledServices = new HashSet<>();
    final Set<ComponentName> mBindingServices = new HashSet<>();
    final Set<ComponentName> mCrashedServices = new HashSet<>();

    AccessibilityUserState(int userId) {
        mUserId = userId;
    }
}
