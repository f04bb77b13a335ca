/*
 * Serializable search hit with address and country names and coordinates, empty or zero by
 * default.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public String address_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;

    public SearchAddressEntity() {
    }

}
