/*
 * Wraps the list of daily forecast entries.
 */
package com.weather.forecast.radar.widget.accurate.pro.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The forecast's "daily" section: {"data": [...]}, the days in time order.
 */
public class Daily implements Serializable {

    private ArrayList<DataDay> data;

    public Daily() {
    }

    /**
     * Returns the stored list itself, which is null until deserialization sets it.
     */
    public ArrayList<DataDay> getData() {
        return data;
    }
}
