/*
 * Contract the presenter uses to update the radar screen, which also takes overlay-type picks
 * through RadarTypeListener.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities.radar;

import com.weather.forecast.radar.widget.accurate.pro.base.MvpView;
import com.weather.forecast.radar.widget.accurate.pro.models.AppSettings;

public interface RadarView extends MvpView, RadarTypeListener {
    void showAddress(String address);

    void onSettingsChanged(AppSettings settings);
}
