/*
 * Reads and writes the int display settings in a private SharedPreferences file. Every public
 * getter and setter passes straight to the same get or put with the caller's key. A getter never
 * fails on a missing key: defaultValue supplies the value, so a key never written reads as its
 * default. Writes go through commit, so they reach storage before the setter returns.
 */
package teltara.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The int settings, stored by key. Each getter and setter reads or writes the value of the key
 * it is given, the one its name tells: "param_valid_column" (grid columns, 2 to 4),
 * "param_valid_sort" (sort code 0 to 5), "param_valid_brightness" (0 off, 1 darkened
 * thumbnails), "param_valid_slideshow_interval" (seconds) and "param_valid_video_included"
 * (1 merges videos into the albums).
 */
public class AppLockPrefs {
    private static final String PREFS_NAME = "app_lock_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The value read when nothing is stored: three columns, sort code 4 (the stored order,
     * newest first, in date sections), brightness off, a three second slideshow and videos
     * included in the albums.
     */
    private static int defaultValue(String key) {
        // An unknown or misspelt key falls through to 0, as does the brightness key, so brightness
        // starts off.
        if ("param_valid_column".equals(key)) {
            return 3;
        } else if ("param_valid_sort".equals(key)) {
            return 4;
        } else if ("param_valid_slideshow_interval".equals(key)) {
            return 3;
        } else if ("param_valid_video_included".equals(key)) {
            return 1;
        }
        return 0;
    }

    private static int get(Context context, String key) {
        // The default applies only while the key is absent; a stored 0, for example brightness
        // turned off, reads back as 0 rather than the default.
        return prefs(context).getInt(key, defaultValue(key));
    }

    private static void put(Context context, String key, int value) {
        // commit blocks the calling thread until the write is on disk.
        prefs(context).edit().putInt(key, value).commit();
    }

    public static int getColumnPref(Context context, String key) {
        return get(context, key);
    }

    public static void setColumnPref(Context context, String key, int value) {
        put(context, key, value);
    }

    public static int getSortPref(Context context, String key) {
        return get(context, key);
    }

    public static void setSortPref(Context context, String key, int value) {
        put(context, key, value);
    }

    public static int getBrightnessPref(Context context, String key) {
        return get(context, key);
    }

    public static void setBrightnessPref(Context context, String key, int value) {
        put(context, key, value);
    }

    public static int getIntervalPref(Context context, String key) {
        return get(context, key);
    }

    public static void setIntervalPref(Context context, String key, int value) {
        put(context, key, value);
    }

    public static int getVideoIncludedPref(Context context, String key) {
        return get(context, key);
    }
}
