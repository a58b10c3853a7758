/*
 * Caches the screen width and density once the application is created; scale converts dp to pixels
 * from the cached density.
 */
package teltara.gallery.utils;

import android.app.Application;

/**
 * The application. It records the screen width and density when the app starts, for the grids
 * that size their columns from them.
 */
public class GalleryApp extends Application {
    private static float density = 1.0f;

    @Override
    public void onCreate() {
        super.onCreate();
        Screen.x = getResources().getDisplayMetrics().widthPixels;
        density = getResources().getDisplayMetrics().density;
    }

    /** Converts dp to whole pixels at the screen's density. */
    public static int scale(float dp) {
        // Before onCreate the density is 1.0; at density 1.5, scale(3) gives 4.5, rounded to 5.
        return Math.round(dp * density);
    }

    public static class Screen {
        /** Screen width in pixels. */
        public static int x;
    }
}
