/*
 * Marker interface extending MvpView, implemented by BaseActivity; it adds nothing.
 */
package com.weather.forecast.radar.widget.accurate.pro.base;

public interface ActivityView extends MvpView {
}
