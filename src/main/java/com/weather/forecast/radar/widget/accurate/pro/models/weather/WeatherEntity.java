/*
 * Serializable aggregate of one place's forecast: coordinates as strings, formatted address,
 * timezone and offset, the update time, and the current, daily, hourly and flags sections. Every
 * field is private and reached through a getter and setter pair that does no checking or
 * conversion, so null sections stay null until set.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.weather;

import java.io.Serializable;

public class WeatherEntity implements Serializable {
    /**
     * Coordinates start as empty strings rather than "0", and Double.parseDouble("") throws
     * NumberFormatException, so callers parsing them must handle an unset entity.
     */
    private String longitude = "";
    private String latitude = "";
    private String addressFormatted;
    private String timezone;

    /**
     * Milliseconds value; if passed as timeLast to WeatherFetcher's fetch methods, the default 0
     * skips their freshness check and a request is sent.
     */
    private long updatedTime = 0;
    private Currently currently;
    private Daily daily;
    private Flags flags;
    private Hourly hourly;


    private String offset;

    public WeatherEntity() {
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Daily getDaily() {
        return daily;
    }

    public Flags getFlags() {
        return flags;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOffset() {
        return offset;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }


    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public void setCurrently(Currently currently) {
        this.currently = currently;
    }

    public void setDaily(Daily daily) {
        this.daily = daily;
    }

    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    public void setHourly(Hourly hourly) {
        this.hourly = hourly;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
