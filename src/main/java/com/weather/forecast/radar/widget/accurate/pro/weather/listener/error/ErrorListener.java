package com.weather.forecast.radar.widget.accurate.pro.weather.listener.error;

/**
 * Marker with no members; the lock screen adapter implements it.
 */
public interface ErrorListener {
}
