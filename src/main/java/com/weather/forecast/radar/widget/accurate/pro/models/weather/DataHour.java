/*
 * Reuses all of Currently for one hourly entry and adds no fields of its own.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.weather;

/**
 * One hour of the hourly forecast; the same fields and units as {@link Currently}, with time at
 * the start of the hour.
 */
public class DataHour extends Currently {

    public DataHour() {
    }
}
