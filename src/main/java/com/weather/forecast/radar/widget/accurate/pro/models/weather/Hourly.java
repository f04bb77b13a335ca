/*
 * Wraps the list of hourly forecast entries.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The forecast's "hourly" section: {"data": [...]}, the hours in time order.
 */
public class Hourly implements Serializable {

    private ArrayList<DataHour> data;

    public Hourly() {
    }

    /**
     * Returns the stored list itself, which is null until deserialization sets it.
     */
    public ArrayList<DataHour> getData() {
        return data;
    }
}
