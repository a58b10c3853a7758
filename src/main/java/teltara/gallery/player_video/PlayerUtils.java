/*
 * Formats ms positions as clock text and converts dp and screen sizes to px.
 */
package teltara.gallery.player_video;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Time text and screen sizes for VideoPlayerActivity.
 */
public class PlayerUtils {

    /**
     * Time text of a position in ms: "mm:ss" below one hour ("01:05"), "h:mm:ss" from one hour on
     * ("1:01:05").
     */
    public static String formatTime(long ms) {
        // 3,665,000 ms gives 3665 s: 5 seconds, (3665/60)%60 = 1 minute and 1 hour, so "1:01:05".
        // Integer division drops any leftover ms.
        long totalSeconds = ms / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII on every device.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest px: 10 dp at
        // density 2.625 gives 26.25 + 0.5, cast to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Height of the system navigation bar in px, 0 when the system names none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so 0 is the result then.
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
