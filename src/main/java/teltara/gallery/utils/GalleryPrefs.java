/*
 * Keeps the gallery's JSON lists, the password and the first-run flag in one private
 * SharedPreferences file. A private get and put serve every public string accessor, each under its
 * own key. The class never parses the JSON: a caller turns a list into a string before a setter
 * and back after a getter, and must treat "" as no list stored, as MediaScanner does before
 * reading the path list. Every write uses commit, so the value is on disk when the setter returns.
 */
package teltara.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored lists and lock settings, in one SharedPreferences file. The lists (images,
 * videos, hidden records, album base paths) are JSON strings written and parsed by the callers.
 * Every string getter returns "" when nothing is stored.
 */
public class GalleryPrefs {
    private static final String PREFS_NAME = "gallery_prefs";
    private static final String KEY_IMAGE_LIST = "image_list";
    private static final String KEY_VIDEO_LIST = "video_list";
    private static final String KEY_HIDDEN_PHOTOS = "hidden_photos";
    private static final String KEY_PATH_LIST = "path_list";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_FIRST_TIME = "first_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // Missing keys read as "", never null, so callers compare with "" before parsing.
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // commit runs on the calling thread, so a setter called from the main thread waits for the
        // disk write.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getImageList(Context context) {
        return get(context, KEY_IMAGE_LIST);
    }

    public static void setImageList(Context context, String json) {
        put(context, KEY_IMAGE_LIST, json);
    }

    public static String getVideoList(Context context) {
        return get(context, KEY_VIDEO_LIST);
    }

    public static void setVideoList(Context context, String json) {
        put(context, KEY_VIDEO_LIST, json);
    }

    public static String getHiddenPhotos(Context context) {
        return get(context, KEY_HIDDEN_PHOTOS);
    }

    public static void setHiddenPhotos(Context context, String json) {
        put(context, KEY_HIDDEN_PHOTOS, json);
    }

    public static String getPathList(Context context) {
        return get(context, KEY_PATH_LIST);
    }

    public static void setPathList(Context context, String json) {
        put(context, KEY_PATH_LIST, json);
    }

    public static String getPassword(Context context) {
        return get(context, KEY_PASSWORD);
    }

    public static void setPassword(Context context, String password) {
        put(context, KEY_PASSWORD, password);
    }

    /** True until setFirstTime(context, false) has been called. */
    public static boolean isFirstTime(Context context) {
        // The default true also covers a fresh install, where nothing is stored yet.
        return prefs(context).getBoolean(KEY_FIRST_TIME, true);
    }

    public static void setFirstTime(Context context, boolean firstTime) {
        prefs(context).edit().putBoolean(KEY_FIRST_TIME, firstTime).commit();
    }
}
