/*
 * Lists the precipitation units, each with a short code string; getList turns each constant into
 * its localized label through AppUtils.getLocalizedName.
 */
package com.weather.forecast.radar.widget.accurate.pro.models;

import android.content.Context;

import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm("mm"),
    in("in");

    protected String value;

    Precipitation(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        Precipitation[] precipitations = Precipitation.values();

        // values() follows declaration order, so a label's list index equals the constant's
        // ordinal: mm at 0, in at 1, matching the codes noted on Settings.precipitationUnit.
        for (Precipitation precipitation : precipitations) {
            list.add(AppUtils.getLocalizedName(context, precipitation));
        }
        return list;
    }

    public String getValue() {
        return value;
    }

}
