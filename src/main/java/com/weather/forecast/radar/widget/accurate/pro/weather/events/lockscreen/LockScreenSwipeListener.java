package com.weather.forecast.radar.widget.accurate.pro.weather.events.lockscreen;

/**
 * Marker with no members; the weather fragments implement it.
 */
public interface LockScreenSwipeListener {
}
