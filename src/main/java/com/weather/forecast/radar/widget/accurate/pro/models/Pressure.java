/*
 * Lists the pressure units, each with a short code string; getList turns each constant into its
 * localized label through AppUtils.getLocalizedName.
 */
package com.weather.forecast.radar.widget.accurate.pro.models;

import android.content.Context;

import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar");

    protected String value;

    Pressure(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        Pressure[] pressures = Pressure.values();

        // values() follows declaration order: mmHg at 0, inHg at 1, hPa at 2, mbar at 3, the same
        // codes noted on Settings.pressureUnit.
        for (Pressure pressure : pressures) {
            list.add(AppUtils.getLocalizedName(context, pressure));
        }
        return list;
    }

    public String getValue() {
        return value;
    }
}
