package com.weather.forecast.radar.widget.accurate.pro.weather;

/**
 * A weather screen: redrawn when the temperature unit changes and, every minute, its clock.
 */
public interface WeatherUpdateListener {
    /**
     * The temperature unit changed (AdConfig.ActivityTracker).
     */
    void onWeatherUpdated();

    /**
     * A minute passed (AdConfig.timeTicker through WeatherSubscriber).
     */
    void onMinuteTick();
}
