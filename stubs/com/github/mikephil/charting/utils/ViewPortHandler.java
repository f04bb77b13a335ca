package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Stand-in for MPAndroidChart 3.0.x's {@code ViewPortHandler} (not served by any reachable
 * registry): the chart's content area, in view pixels, where the data is drawn. Value formatters
 * receive it.
 */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        // Stays empty here; the library's chart fills it in.
        return contentRect;
    }
}
