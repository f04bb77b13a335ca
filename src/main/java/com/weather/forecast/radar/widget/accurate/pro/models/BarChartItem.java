/*
 * Carries one bar's progress value with its min and max; progressMax stays 0 because the
 * constructor never sets it.
 */
package com.weather.forecast.radar.widget.accurate.pro.models;

public class BarChartItem {
    public int progress = 0;
    public int progressMax = 0;
    public int min = 0;
    public int max = 0;

    public BarChartItem(int progress, int min, int max) {
        this.progress = progress;
        this.min = min;
        this.max = max;
    }
}
