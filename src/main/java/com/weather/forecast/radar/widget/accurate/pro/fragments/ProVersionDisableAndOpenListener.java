package com.weather.forecast.radar.widget.accurate.pro.fragments;

import c.a.a.b_2;

import com.utility.SharedPreference;
import com.weather.forecast.radar.widget.accurate.pro.util.StoreLinks;

/**
 * Sets GET_PRO_APP_VERSION_DISABLE to true, then opens the pro app store page, when the button is
 * pressed.
 */
class ProVersionDisableAndOpenListener implements c.a.a.f_2.m {

    final NavigationDrawerFragment fragment;

    ProVersionDisableAndOpenListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(c.a.a.f_2 dialog, b_2 wich) {
        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        StoreLinks.openProAppStorePage(fragment.getContext());
    }
}
