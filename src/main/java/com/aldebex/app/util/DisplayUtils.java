/*
 * Static helpers that read the screen size in pixels from a context's resources and convert dp to
 * whole pixels.
 */
package com.aldebex.app.util;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Uses the system display density, so it needs no context. Example: 10 dp at density 2 is 20 px.
     */
    public static int dpToPx(int dp) {
        // Math.round rounds half up, so 3 dp at density 1.5 is 4.5 and gives 5 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
