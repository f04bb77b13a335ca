/*
 * Carries one reverse-geocode result read from JSON; there are no setters.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.address;

import java.util.ArrayList;

/**
 * One reverse-geocode result: the formatted address and its parts.
 */
public class AddressLocation {

    /**
     * Public and read directly; it has no getter.
     */
    public ArrayList<Components> address_components;
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
