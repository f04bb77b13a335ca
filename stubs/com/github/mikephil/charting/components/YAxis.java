package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.0.x's {@code YAxis} (not served by any reachable registry): a
 * vertical axis, left or right of the data. A range taken from the data gets 10% room above and
 * below.
 */
public class YAxis extends AxisBase {

    /** The axis a data set is plotted against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private boolean drawZeroLine = false;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    /**
     * Margins fixed at 10% here; the library's setSpaceTop and setSpaceBottom change them.
     */
    @Override
    protected float spaceBottom() {
        return 0.1f;
    }

    @Override
    protected float spaceTop() {
        return 0.1f;
    }
}
