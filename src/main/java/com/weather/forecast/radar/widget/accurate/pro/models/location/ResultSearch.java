/*
 * Holds the list of addresses returned by a geocode search.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.location;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The geocode-by-address response: {"results": [address, ...]}. results stays null when the
 * response has none.
 */
public class ResultSearch implements Serializable {

    private ArrayList<Address> results;

    /**
     * Returns the list itself, which may be null, so callers must check before iterating.
     */
    public ArrayList<Address> getResults() {
        return results;
    }
}
