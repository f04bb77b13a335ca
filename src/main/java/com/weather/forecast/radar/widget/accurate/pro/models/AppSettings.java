/*
 * Holds two unit choices as plain strings, defaulting to "C" for temperature and "Kmh" for wind
 * speed.
 */
package com.weather.forecast.radar.widget.accurate.pro.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = "Kmh";

    public AppSettings() {
    }

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
