package com.weather.forecast.radar.widget.accurate.pro.fragments;

import c.a.a.b_2;

import com.utility.SharedPreference;

/**
 * Sets GET_PRO_APP_VERSION_DISABLE to true when the dialog button it is attached to is pressed.
 */
class ProVersionDisableListener implements c.a.a.f_2.m {

    final NavigationDrawerFragment fragment;

    ProVersionDisableListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(c.a.a.f_2 dialog, b_2 wich) {
        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }
}
