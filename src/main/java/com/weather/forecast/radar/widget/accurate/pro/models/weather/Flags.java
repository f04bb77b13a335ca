/*
 * Serializable holder for a weather response's source list and units string, the flags section of
 * WeatherEntity; both stay null until their setters run.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Flags implements Serializable {

    private ArrayList<String> sources;
    private String units;

    public Flags() {
    }

    public ArrayList<String> getSources() {
        return sources;
    }

    public String getUnits() {
        return units;
    }

    public void setSources(ArrayList<String> sources) {
        this.sources = sources;
    }

    public void setUnits(String units) {
        this.units = units;
    }

}
