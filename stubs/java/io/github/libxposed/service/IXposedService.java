/*
 * Stand-in for libxposed's service binder interface: the framework's remote preferences, reached
 * by the module app.
 */
package io.github.libxposed.service;

import android.content.SharedPreferences;
import android.os.IInterface;

public interface IXposedService extends IInterface {
    SharedPreferences getRemotePreferences(String group);
}
