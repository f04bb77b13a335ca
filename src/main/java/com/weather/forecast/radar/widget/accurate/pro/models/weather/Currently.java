/*
 * Carries one forecast point as read from JSON. It has only getters; AppUtils converts the values
 * when they are shown.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.weather;

import java.io.Serializable;

/**
 * The weather at one moment, as the forecast JSON writes it. time is in epoch seconds;
 * temperatures in °F, wind speed in mph, pressure in hPa, precipitation intensity in inches per
 * hour, humidity, cloud cover and precipitation probability as fractions 0..1.
 */
public class Currently implements Serializable {

    /**
     * Seconds, not milliseconds: multiply by 1000 before AppUtils.formatDate, e.g. 1700000000
     * becomes 1700000000000.
     */
    private long time;
    private String summary;
    /**
     * AppUtils.getWeatherIconResource maps this name to a drawable.
     */
    private String icon;
    /**
     * Can be null or blank; AppUtils.hasNoPrecipType treats both as no type.
     */
    private String precipType;
    private double precipIntensity;
    private double precipProbability;
    /**
     * AppUtils.toCelsius converts it, e.g. 50 gives 10.
     */
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    /**
     * AppUtils.formatWindSpeed shows it in the chosen unit, e.g. 10 becomes 16 followed by the
     * km/h label.
     */
    private double windSpeed;
    /**
     * Degrees. AppUtils.getWindDirection maps it to one of 16 points, e.g. 90 gives the east
     * string.
     */
    private int windBearing;
    private double cloudCover;
    private int uvIndex;

    /**
     * Fields keep their defaults, 0 or null, until deserialization fills them.
     */
    public Currently() {
    }

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public int getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public int getUvIndex() {
        return uvIndex;
    }
}
