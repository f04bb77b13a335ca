/*
 * Serializable location entry with public country, city and current-address flag, and with private
 * geometry, formatted text, id and an ad-view flag reached through accessors. The two-argument
 * constructor sets only the formatted text and the ad-view flag, leaving geometry null and id 0,
 * so an entry built that way carries no coordinates.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.location;

import java.io.Serializable;

public class Address implements Serializable {

    public boolean isCurrentAddress = false;
    public String country = "";
    public String city = "";
    private Geometry geometry;
    private String formatted_address;
    private int id;
    private boolean isAdView = false;

    public Address() {
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public int getId() {
        return id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Address(String address, boolean isAdView) {
        this.formatted_address = address;
        this.isAdView = isAdView;
    }
}
