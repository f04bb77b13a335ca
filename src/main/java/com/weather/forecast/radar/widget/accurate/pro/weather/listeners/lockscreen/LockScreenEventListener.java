package com.weather.forecast.radar.widget.accurate.pro.weather.listeners.lockscreen;

/**
 * Marker with no members; BaseActivity implements it.
 */
public interface LockScreenEventListener {
}
