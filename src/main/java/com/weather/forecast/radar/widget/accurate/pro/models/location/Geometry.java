/*
 * Wraps the point of a geocoded address.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.location;

import java.io.Serializable;

/**
 * The geocoder's "geometry" object; only its "location" is kept.
 */
public class Geometry implements Serializable {

    private Location location;

    /**
     * Leaves location null. WidgetService skips any address whose geometry or location is null.
     */
    public Geometry() {
    }

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
