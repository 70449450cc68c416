/*
 * Stand-in for the framework's side of the module service: its binder can be killed to act out
 * the framework going away, and its remote preferences are the same store that HostFramework
 * gives the hooks.
 */
package io.github.libxposed.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import io.github.libxposed.api.HostFramework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HostService extends Binder implements IXposedService {
    private final Context context;
    private final List<IBinder.DeathRecipient> recipients = new CopyOnWriteArrayList<>();

    public HostService(Context context) {
        this.context = context;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public SharedPreferences getRemotePreferences(String group) {
        return HostFramework.preferences(context, group);
    }

    @Override
    public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
        recipients.add(recipient);
    }

    public void kill() {
        for (IBinder.DeathRecipient recipient : recipients) recipient.binderDied();
    }
}
