/*
 * Negative-button callback of the same pro-version prompt: it only stores
 * GET_PRO_APP_VERSION_DISABLE as true, so scheduleProPrompt neither counts nor prompts again, and
 * no store page is opened.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.utility.SharedPreference;

/**
 * Disable prompt listener
 */
class SkipProPromptListener implements MaterialDialog.SingleButtonCallback {
    final MainActivity activity;
    SkipProPromptListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(activity.getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }
}
