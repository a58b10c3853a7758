/*
 * Keeps the activity passed at construction in a final field that is never replaced.
 */
package teltara.gallery.utils;

import android.app.Activity;

/**
 * Holds the activity a screen was created in.
 */
public class ContextHolder {
    private final Activity activity;

    public ContextHolder(Activity activity) {
        this.activity = activity;
    }
}
