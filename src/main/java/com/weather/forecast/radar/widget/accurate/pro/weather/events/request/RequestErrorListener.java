/*
 * A no-argument callback: the implementer is told only that the distance unit changed.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather.events.request;

/**
 * Told when the distance unit changes (AdConfig.HourlyCache).
 */
public interface RequestErrorListener {
    void onDistanceUnitChanged();
}
