package com.weather.forecast.radar.widget.accurate.pro;

import c.a.a.b_2;
import c.a.a.f_2;

import com.utility.SharedPreference;
import com.weather.forecast.radar.widget.accurate.pro.util.StoreLinks;

/**
 * This pro prompt button turns off further prompts and opens the pro app's store page.
 */
class DisableProPromptListener implements f_2.m {
    final MainActivity activity;
    DisableProPromptListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void a(f_2 dialog, b_2 which) {
        SharedPreference.setBoolean(activity.getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);

        StoreLinks.openProAppStorePage(activity.getActivityContext());
    }
}
