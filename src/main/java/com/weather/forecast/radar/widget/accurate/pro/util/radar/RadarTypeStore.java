/*
 * Keeps the radar overlays in four parallel arrays that share one index. getRadarTypes builds the
 * picker list from them in array order, so list position i is overlay TYPES[i]. RadarUtils reads
 * TYPES and TITLES directly, which is why those two are package-visible.
 */
package com.weather.forecast.radar.widget.accurate.pro.util.radar;

import android.content.Context;

import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar overlays the user can pick. A type id is the overlay id the radar page takes; the
 * first entry is the default.
 */
public class RadarTypeStore {
    /**
     * All four arrays must keep the same length and order. getRadarTypes indexes ICONS and
     * ICONS_ACTIVE by TYPES.length, so a shorter array throws ArrayIndexOutOfBoundsException and a
     * reordered one pairs an id with the wrong title or icon.
     */
    static final String[] TYPES = {"radar", "rain", "wind", "temp", "clouds", "pressure"};
    static final int[] TITLES = {R.string.radar_title_radar, R.string.radar_title_rain,
            R.string.radar_title_wind, R.string.radar_title_temp, R.string.radar_title_clouds,
            R.string.radar_title_pressure};
    private static final int[] ICONS = {R.drawable.ic_radar_type_radar, R.drawable.ic_radar_type_rain,
            R.drawable.ic_radar_type_wind, R.drawable.ic_radar_type_temp, R.drawable.ic_radar_type_clouds,
            R.drawable.ic_radar_type_pressure};
    private static final int[] ICONS_ACTIVE = {R.drawable.ic_radar_type_radar_active,
            R.drawable.ic_radar_type_rain_active, R.drawable.ic_radar_type_wind_active,
            R.drawable.ic_radar_type_temp_active, R.drawable.ic_radar_type_clouds_active,
            R.drawable.ic_radar_type_pressure_active};

    /**
     * Builds a new list on every call and resolves the titles in the context's current locale.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            types.add(new RadarType(context.getString(TITLES[i]), TYPES[i], ICONS[i], ICONS_ACTIVE[i]));
        }
        return types;
    }
}
