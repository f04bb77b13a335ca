/*
 * Callback through which a grid cell reports the radar type the user tapped.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities.radar.dropdown;

import com.weather.forecast.radar.widget.accurate.pro.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
