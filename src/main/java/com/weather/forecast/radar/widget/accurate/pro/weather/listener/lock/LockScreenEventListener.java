/*
 * A single no-argument call through which the lock screen's time display is refreshed.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather.listener.lock;

/**
 * The lock screen's clock: redrawn when the 12/24-hour setting changes (AdConfig.ForecastCache).
 */
public interface LockScreenEventListener {
    void updateTime();
}
