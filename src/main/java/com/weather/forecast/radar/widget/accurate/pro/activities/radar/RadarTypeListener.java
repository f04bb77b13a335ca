/*
 * Callback that receives the radar type the user picks from the overlay menu.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities.radar;

import com.weather.forecast.radar.widget.accurate.pro.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType item);
}
