/*
 * Gives the module's preferences of one group.
 */
package app.core;

import android.content.SharedPreferences;

public interface ModulePrefs {
    SharedPreferences getPrefs(String group);
}
