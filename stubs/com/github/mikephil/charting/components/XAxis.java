package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.0.x's {@code XAxis} (not served by any reachable registry): the
 * horizontal axis, drawn below the data.
 */
public class XAxis extends AxisBase {
}
