/*
 * Stores the latitude and longitude of a geocoded place.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.location;

import java.io.Serializable;

/**
 * A point as the geocoder writes it ("location": {"lat", "lng"}), in degrees.
 */
public class Location implements Serializable {

    private double lat;
    private double lng;

    public Location() {
    }

    /**
     * WidgetService reads lat and lng from here, through Geometry, to request a place's weather.
     */
    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
