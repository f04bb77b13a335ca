/*
 * Two no-argument calls: one shows a progress display and the other hides it again.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather.listeners.error;

/**
 * A screen that can show progress while a request runs; BaseActivity implements it.
 */
public interface ErrorListener {
    void showLoading();

    void hideLoading();
}
