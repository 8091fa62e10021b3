/*
 * Gives one static way to reach a context's default SharedPreferences; the drawer tests read and
 * write navigation keys through it.
 */
package app.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences.
 */
public final class Preferences {

    private Preferences() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
