/*
 * Labels each request's purpose; the helper passes it back unchanged so callbacks can tell
 * responses apart.
 */
package com.weather.forecast.radar.widget.accurate.pro.network;

public enum RequestType {
    ADDRESS_DETAILS,
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY,
    LOCATION_REQUEST,
    CURRENT_LOCATION_IP,
    LOCK_WEATHER,
    NOTIFI_WEATHER,
    WIDGET_WEATHER,
    NOTIFI_TEMP_WEATHER
}
