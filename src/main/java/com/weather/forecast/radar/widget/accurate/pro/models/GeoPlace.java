/*
 * Serializable place with coordinates kept as strings defaulting to "0", plus full and short
 * address text.
 */
package com.weather.forecast.radar.widget.accurate.pro.models;

import java.io.Serializable;

public class GeoPlace implements Serializable {
    public String latitude = "0";
    public String longitude = "0";
    public String full_address_name = "";
    public String short_address_name = "";
}
