/*
 * Positive-button callback of the pro-version prompt built in MainActivity.showProVersionDialog:
 * it stores GET_PRO_APP_VERSION_DISABLE as true, which stops scheduleProPrompt from counting and
 * prompting, and then opens the pro app's store page through StoreLinks.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.utility.SharedPreference;
import com.weather.forecast.radar.widget.accurate.pro.util.StoreLinks;

class DisableProPromptListener implements MaterialDialog.SingleButtonCallback {
    final MainActivity activity;
    DisableProPromptListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(activity.getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);

        StoreLinks.openProAppStorePage(activity.getActivityContext());
    }
}
