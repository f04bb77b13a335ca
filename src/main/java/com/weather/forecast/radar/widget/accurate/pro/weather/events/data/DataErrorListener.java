/*
 * Takes no arguments, so the implementer is told only that the time format changed.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather.events.data;

/**
 * Told when the 12/24-hour setting changes (AdConfig.ForecastCache).
 */
public interface DataErrorListener {
    void onTimeFormatChanged();
}
