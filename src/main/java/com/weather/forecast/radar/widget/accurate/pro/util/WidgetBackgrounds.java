/*
 * Maps a weather icon code string to the drawable resource used as a widget background.
 */
package com.weather.forecast.radar.widget.accurate.pro.util;

import com.weather.forecast.radar.widget.accurate.pro.R;

public class WidgetBackgrounds {

    /**
     * Null and any code not in the switch return default_bg_widget. Matching is exact and
     * case-sensitive, so "Rain" falls back to the default. The early null return is needed because
     * a switch on a null String throws NullPointerException.
     */
    public static int getWidgetBackground(String weatherIcon) {
        if (weatherIcon == null) {
            return R.drawable.default_bg_widget;
        }

        int bg = R.drawable.default_bg_widget;
        switch (weatherIcon) {
            case "clear-day":
                bg = R.drawable.clear_day_widget_bg;
                break;
            case "clear-night":
                bg = R.drawable.clear_night_widget_bg;
                break;
            case "rain":
                bg = R.drawable.rain_widget_bg;
                break;
            case "snow":
                bg = R.drawable.snow_widget_bg;
                break;
            case "sleet":
                bg = R.drawable.sleet_widget_bg;
                break;
            case "wind":
                bg = R.drawable.wind_widget_bg;
                break;
            case "fog":
                bg = R.drawable.fog_widget_bg;
                break;
            case "cloudy":
                bg = R.drawable.cloudy_widget_bg;
                break;
            case "partly-cloudy-day":
                bg = R.drawable.partly_cloudy_day_widget_bg;
                break;
            case "partly-cloudy-night":
                bg = R.drawable.partly_cloudy_night_widget_bg;
                break;
            case "night":
                bg = R.drawable.night_widget_bg;
                break;

        }
        return bg;
    }
}
