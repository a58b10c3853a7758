/*
 * Stores and reads string settings for the splash screens in one private SharedPreferences file.
 * Each getInstance call wraps that same file, so a value written through one wrapper is read back
 * by any other.
 */
package teltara.gallery.splashexit_36.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the splash screens (the cached app list and the time it was fetched), kept
 * in SharedPreferences. An unset key reads as "".
 */
public class AppPrefs {

    private static final String PREFS_NAME = "splash_prefs";

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        // Uses the application context, so a wrapper made from an activity does not keep that
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper each call; the SharedPreferences behind it are shared, so every instance
     * reads and writes the same values.
     */
    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
