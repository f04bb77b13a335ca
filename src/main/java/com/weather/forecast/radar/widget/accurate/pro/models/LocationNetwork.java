/*
 * Holds an IP-based location lookup result. It has no setters, so its values come only from
 * deserialization.
 */
package com.weather.forecast.radar.widget.accurate.pro.models;

import java.io.Serializable;

/**
 * The IP lookup response: country code and name, city and coordinates in degrees.
 */
public class LocationNetwork implements Serializable {

    /**
     * The only public field, read directly because it has no getter.
     */
    public String country_code;
    private String country;
    private String city;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
