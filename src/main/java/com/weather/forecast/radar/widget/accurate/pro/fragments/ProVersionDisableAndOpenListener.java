/*
 * Handles the positive button of the remove-ads dialog. It stores GET_PRO_APP_VERSION_DISABLE as
 * true, then opens the pro app's store page, using the fragment's context at click time.
 */
package com.weather.forecast.radar.widget.accurate.pro.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.utility.SharedPreference;
import com.weather.forecast.radar.widget.accurate.pro.util.StoreLinks;

class ProVersionDisableAndOpenListener implements MaterialDialog.SingleButtonCallback {

    final NavigationDrawerFragment fragment;

    ProVersionDisableAndOpenListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        StoreLinks.openProAppStorePage(fragment.getContext());
    }
}
