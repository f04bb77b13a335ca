package com.weather.forecast.radar.widget.accurate.pro;

import c.a.a.b_2;
import c.a.a.f_2;

import com.utility.SharedPreference;

/**
 * Disable prompt listener
 */
class SkipProPromptListener implements f_2.m {
    final MainActivity activity;
    SkipProPromptListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void a(f_2 dialog, b_2 which) {
        // This turns off further pro prompts without leaving the app; scheduleProPrompt checks
        // this flag first.
        SharedPreference.setBoolean(activity.getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }
}
