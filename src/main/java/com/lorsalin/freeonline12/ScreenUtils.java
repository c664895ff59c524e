/*
 * Decides whether the display counts as large by checking whether its current height in pixels is
 * over 500. Metrics come from the window's default display for an Activity, and from the context's
 * resources otherwise.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    public static boolean isLargeScreen(Context context) {
        // The result is true unless a height has been read and found to be at most 500, so a null
        // context gives true.
        boolean large_screen = true;
        int height = 0;
        DisplayMetrics metrics = new DisplayMetrics();

        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            } else {
                Resources resources = context.getResources();
                // If the resources are null, this zeroed DisplayMetrics stays in use, its
                // heightPixels is 0, and the result is false.
                metrics = new DisplayMetrics();
                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                }
            }
        }

        if (context != null && metrics != null) {
            height = metrics.heightPixels;
            // The height follows the current orientation. For example, a height of 480 gives
            // false, and 800 gives true.
            if (height <= 500) {
                large_screen = false;
            }
        }

        return large_screen;
    }
}
