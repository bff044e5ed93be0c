/*
 * Reads and clears the set of module names kept under one key in a private preferences file. Both
 * operations lock on the class object, so reads and clears are serialized across all instances.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class SplitInstallPrefs {
    public final Context context;

    public SplitInstallPrefs(Context context) {
        this.context = context;
    }

    /**
     * Returns the set of modules requested for uninstallation.
     */
    public final Set getModulesToUninstall() {
        Set<String> set;
        synchronized(SplitInstallPrefs.class) {
            try {
                SharedPreferences prefs = this.getPrefs();
                HashSet<String> defaultSet = new HashSet<>();
                // Any failure while reading, or a null result, yields a fresh empty set instead of
                // an exception.
                set = prefs.getStringSet("modules_to_uninstall_if_emulated", defaultSet);
                if (set == null) {
                    set = new HashSet<>();
                }
            } catch (Exception e) {
                set = new HashSet<>();
            }
        }

        return set;
    }


    public final void clearModulesToUninstall() {
        synchronized(SplitInstallPrefs.class) {
            // Clears by writing an empty set rather than removing the key; apply saves
            // asynchronously.
            this.getPrefs().edit().putStringSet("modules_to_uninstall_if_emulated", new HashSet<String>()).apply( );
        }
    }

    public final SharedPreferences getPrefs()
    {
        return context.getSharedPreferences("playcore_split_install_internal", Context.MODE_PRIVATE);
    }
}
