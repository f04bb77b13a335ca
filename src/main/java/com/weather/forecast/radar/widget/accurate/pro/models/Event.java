/*
 * Names the single event kind, a change in weather news status.
 */
package com.weather.forecast.radar.widget.accurate.pro.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED
}
