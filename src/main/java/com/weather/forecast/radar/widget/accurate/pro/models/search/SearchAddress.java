/*
 * Serializable search result: a key string plus a list of address entities that stays null until
 * assigned.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {

    public String key = "";
    public List<SearchAddressEntity> results;

    public SearchAddress() {
    }

}
