/*
 * Handles the negative button of the remove-ads dialog. It stores GET_PRO_APP_VERSION_DISABLE as
 * true through the fragment's context and opens no page.
 */
package com.weather.forecast.radar.widget.accurate.pro.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.utility.SharedPreference;

class ProVersionDisableListener implements MaterialDialog.SingleButtonCallback {

    final NavigationDrawerFragment fragment;

    ProVersionDisableListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }
}
