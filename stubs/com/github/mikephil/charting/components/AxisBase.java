package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.0.x's {@code AxisBase} (not served by any reachable registry): an
 * axis's range, fixed by the caller or taken from the data, and which of its lines are drawn.
 */
public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean granularityEnabled = false;
    private boolean customMinimum = false;
    private boolean customMaximum = false;
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /** When on, label steps are whole units (at least 1). */
    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /**
     * Sets the range from the data's smallest and largest value where the caller fixed no bound.
     * Subclasses may widen a range taken from the data; an empty range is widened by 1 each way.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = customMinimum ? axisMinimum : dataMin;
        float max = customMaximum ? axisMaximum : dataMax;
        if (min == max) {
            max += 1f;
            min -= 1f;
        }
        float range = Math.abs(max - min);
        if (!customMinimum) {
            min -= range * spaceBottom();
        }
        if (!customMaximum) {
            max += range * spaceTop();
        }
        axisMinimum = min;
        axisMaximum = max;
    }

    /** Share of the range added below a minimum taken from the data. */
    protected float spaceBottom() {
        // No room is added at this level; in MPAndroidChart the y axis by default leaves 10% of
        // the range above and below a range taken from the data.
        return 0f;
    }

    /** Share of the range added above a maximum taken from the data. */
    protected float spaceTop() {
        return 0f;
    }
}
