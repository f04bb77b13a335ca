/*
 * Reads the platform's own status bar and navigation bar heights by resource name. Both public
 * methods share one lookup, which returns 0 when the platform defines no such dimension.
 */
package com.weather.forecast.radar.widget.accurate.pro.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the system bars, used to pad screens drawn behind a translucent status or navigation
 * bar.
 */
public class DeviceUtils {

    /**
     * Status bar height in pixels, or 0 when the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    /**
     * Navigation bar height in pixels, or 0 when the system defines none.
     */
    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    private static int systemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for a name it does not know, and the id > 0 test keeps
        // getDimensionPixelSize from being called with that id.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
