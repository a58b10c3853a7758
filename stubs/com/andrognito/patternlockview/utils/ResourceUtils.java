/*
 * Stand-in for the resource helper of com.andrognito:patternlockview, not the real library:
 * written from what LockActivity and ChangePinActivity call.
 */
package com.andrognito.patternlockview.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ResourceUtils {
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static float getDimensionInPx(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
