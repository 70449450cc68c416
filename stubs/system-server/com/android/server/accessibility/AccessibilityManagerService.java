/*
 * Stand-in for system_server's AccessibilityManagerService, with the members the module reflects
 * on. A force stop disables the services of the stopped packages, as the platform does; each
 * user-state change and each force-stopped package list is recorded for the host to read.
 */
package com.android.server.accessibility;

import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccessibilityManagerService {
    private final Context mContext;
    private final Object mLock = new Object();
    private final AccessibilityUserState mCurrentUserState;
    final List<List<String>> mForceStopped = new ArrayList<>();
    int mUserStateChanges;

    AccessibilityManagerService(Context context) {
        mContext = context;
        mCurrentUserState = new AccessibilityUserState(0);
    }

    Object getLock() {
        return mLock;
    }

    AccessibilityUserState getCurrentUserState() {
        synchronized (mLock) {
            return mCurrentUserState;
        }
    }

    boolean onPackagesForceStoppedLocked(String[] packages, AccessibilityUserState userState) {
        List<String> stopped = Arrays.asList(packages);
        mForceStopped.add(stopped);
        boolean changed = false;
        for (ComponentName service : new ArrayList<>(userState.mEnabledServices)) {
            if (stopped.contains(service.getPackageName())) {
                userState.mEnabledServices.remove(service);
                userState.mBindingServices.remove(service);
                userState.mCrashedServices.remove(service);
                changed = true;
            }
        }
        if (changed) onUserStateChangedLocked(userState);
        return changed;
    }

    private void onUserStateChangedLocked(AccessibilityUserState userState) {
        mUserStateChanges++;
    }
}
