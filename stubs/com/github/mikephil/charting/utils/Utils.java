package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/**
 * Stand-in for MPAndroidChart 3.0.x's {@code Utils} (the library is not served by any reachable
 * registry): the dp to pixel conversion its sizes go through.
 */
public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        // Needs no Utils.init; the library's returns dp unconverted until init is called.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
