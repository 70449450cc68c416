/*
 * Stand-in for the framework's side of the module service: the app's handle on its binder, which
 * can be killed to act out the framework going away (from then on it answers as a dead binder),
 * and whose remote preferences are the same store that HostFramework gives the hooks.
 */
package io.github.libxposed.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.os.ShellCallback;

import io.github.libxposed.api.HostFramework;

import java.io.FileDescriptor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HostService implements IBinder, IXposedService {
    private final Context context;
    private final List<IBinder.DeathRecipient> recipients = new CopyOnWriteArrayList<>();
    private volatile boolean dead;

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
    public void linkToDeath(IBinder.DeathRecipient recipient, int flags) throws DeadObjectException {
        alive();
        recipients.add(recipient);
    }

    @Override
    public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
        return recipients.remove(recipient);
    }

    public void kill() {
        dead = true;
        for (IBinder.DeathRecipient recipient : recipients) recipient.binderDied();
    }

    private void alive() throws DeadObjectException {
        if (dead) throw new DeadObjectException();
    }

    @Override
    public boolean isBinderAlive() {
        return !dead;
    }

    @Override
    public boolean pingBinder() {
        return !dead;
    }

    // No call other than the preferences goes to the framework here.
    @Override
    public String getInterfaceDescriptor() throws DeadObjectException {
        alive();
        return null;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
        alive();
        return false;
    }

    @Override
    public void dump(FileDescriptor fd, String[] args) throws DeadObjectException {
        alive();
    }

    @Override
    public void dumpAsync(FileDescriptor fd, String[] args) throws DeadObjectException {
        alive();
    }

    @Override
    public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
            ShellCallback callback, ResultReceiver resultReceiver) throws DeadObjectException {
        alive();
    }
}
