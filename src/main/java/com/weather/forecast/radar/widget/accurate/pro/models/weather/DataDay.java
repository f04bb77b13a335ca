/*
 * Holds one day of forecast values with getters only. Deserialization fills the fields and
 * AppUtils formats them.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.weather;

import java.io.Serializable;

/**
 * One day of the daily forecast. time is local midnight and sunriseTime/sunsetTime the sun's
 * times, all in epoch seconds; units as in {@link Currently}.
 */
public class DataDay implements Serializable {

    /**
     * Seconds. AppUtils.formatDayName and formatDayDate multiply by 1000 themselves, so pass this
     * value as is.
     */
    private long time;
    private String summary;
    private String icon;
    /**
     * Also seconds, like sunsetTime: multiply by 1000 before AppUtils.formatDate.
     */
    private long sunriseTime;
    private long sunsetTime;
    private String precipType;
    private double precipIntensity;
    private double precipProbability;
    /**
     * The day's range. AppUtils.toCelsius converts each value, e.g. 68 gives 20 and 50 gives 10.
     */
    private double temperatureMax;
    private double temperatureMin;
    /**
     * Only the maximum feels-like temperature is kept for a day.
     */
    private double apparentTemperatureMax;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    /**
     * Degrees as in Currently, turned into a compass point by AppUtils.getWindDirection.
     */
    private int windBearing;
    private double cloudCover;
    private int uvIndex;

    /**
     * Fields stay 0 or null until the JSON is read into them.
     */
    public DataDay() {
    }

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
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

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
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
