/*
 * Lists the wind speed units, each with a short code string; getList turns each constant into its
 * localized label through AppUtils.getLocalizedName.
 */
package com.weather.forecast.radar.widget.accurate.pro.models;

import android.content.Context;

import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms"),
    Knot("Knot"),
    Fts("Fts");

    protected String value;

    WindSpeed(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        WindSpeed[] speeds = WindSpeed.values();

        // values() follows declaration order: Mph at 0, Kmh at 1, Ms at 2, Knot at 3, Fts at 4,
        // the codes noted on Settings.windSpeedUnit.
        for (WindSpeed speed : speeds) {
            list.add(AppUtils.getLocalizedName(context, speed));
        }
        return list;
    }

    public String getValue() {
        return value;
    }
}
