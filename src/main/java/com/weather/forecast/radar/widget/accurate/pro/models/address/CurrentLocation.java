/*
 * Serializable wrapper around a list of AddressLocation results; results stays null until
 * setResults assigns it.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.address;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentLocation implements Serializable {

    ArrayList<AddressLocation> results;

    public ArrayList<AddressLocation> getResults() {
        return results;
    }

    public void setResults(ArrayList<AddressLocation> results) {
        this.results = results;
    }

}
