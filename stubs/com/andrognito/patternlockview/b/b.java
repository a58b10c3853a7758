/*
 * Stand-in for the resource helper of com.andrognito:patternlockview, not the real library:
 * written from what LockActivity and ChangePinActivity call, under the names they call.
 */
package com.andrognito.patternlockview.b;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class b {
    /** A colour from resources. */
    public static int a(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** A dimension from resources, in pixels. */
    public static float b(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
