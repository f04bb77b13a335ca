/*
 * Reads and writes a stored location index under the preference key "POSITION" through
 * PreferenceHelper's static int helpers; the class keeps no state of its own.
 */
package com.weather.forecast.radar.widget.accurate.pro.models;

import android.content.Context;

import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;

public class LocationPrefereceHelper {
    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }

    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }
}
