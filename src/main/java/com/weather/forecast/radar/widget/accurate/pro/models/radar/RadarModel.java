/*
 * Holds a minimum and maximum temperature pair given at construction.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.radar;

public class RadarModel {

    public int minTemperature;
    public int maxTemperature;

    public RadarModel(int min, int max) {
        minTemperature = min;
        maxTemperature = max;
    }
}
