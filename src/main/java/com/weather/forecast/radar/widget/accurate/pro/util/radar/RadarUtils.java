/*
 * Maps a free-form type string to an index into RadarTypeStore's arrays, falling back to index 0.
 * From that index it derives the title, the canonical overlay id and the unit query parameter.
 * Unit preferences are read fresh on every call, so the parameter follows the current settings.
 */
package com.weather.forecast.radar.widget.accurate.pro.util.radar;

import android.content.Context;

import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns a radar type into what the radar page takes: its overlay id, its title and the unit the
 * user's settings ask for. An empty or unknown type stands for the default overlay.
 */
public class RadarUtils {
    public static final String DEFAULT_OVERLAY = RadarTypeStore.TYPES[0];

    /**
     * Linear search that ignores case; null, "" and unknown ids all give 0. For example, "Wind"
     * gives 2 and "snow" gives 0, the default "radar".
     */
    private static int indexOf(String type) {
        for (int i = 0; i < RadarTypeStore.TYPES.length; i++) {
            if (RadarTypeStore.TYPES[i].equalsIgnoreCase(type)) {
                return i;
            }
        }
        return 0;
    }

    public static String getRadarTitle(Context context, String type) {
        return context.getString(RadarTypeStore.TITLES[indexOf(type)]);
    }

    public static String toOverlayParam(String type) {
        // Normalises case and unknown input, so "TEMP" becomes "temp" and "snow" becomes "radar";
        // the switch in toMetricValue relies on getting one of the exact lowercase ids.
        return RadarTypeStore.TYPES[indexOf(type)];
    }

    /**
     * The unit the page should show this overlay in, from the same settings the screens use;
     * "" for overlays without a unit choice.
     */
    public static String toMetricValue(Context context, String type) {
        switch (toOverlayParam(type)) {
            case "wind":
                int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
                // A stored 0 gives km/h, 1 gives mph, and any other value gives m/s.
                return windUnit == 0 ? "km/h" : windUnit == 1 ? "mph" : "m/s";
            case "temp":
                return AppUtils.isFahrenheit(context) ? "°F" : "°C";
            case "rain":
                return PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0) == 0 ? "mm" : "in";
            case "pressure":
                // Unlike the other units, this one defaults to 1 when unset, so hPa is the default
                // and only a stored 0 gives mmHg.
                return PreferenceHelper.getIntSPR("key_pressure_unit", context, 1) == 0 ? "mmHg" : "hPa";
            default:
                return "";
        }
    }

    /**
     * The URL part carrying the unit, e.g. "&metricWind=km%2Fh", or "" when the overlay has none.
     */
    public static String toUnitParam(Context context, String type) {
        String unit = toMetricValue(context, type);
        if (unit.isEmpty()) {
            return "";
        }
        String overlay = toOverlayParam(type);
        try {
            // The overlay id is capitalised into the parameter name, and the unit is
            // percent-encoded as UTF-8. For example, "rain" with unit "in" gives "&metricRain=in",
            // and "temp" with "°C" gives "&metricTemp=%C2%B0C".
            return "&metric" + Character.toUpperCase(overlay.charAt(0)) + overlay.substring(1) + "="
                    + URLEncoder.encode(unit, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached; it handles
            // the checked exception by dropping the parameter.
            return "";
        }
    }
}
