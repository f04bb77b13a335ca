/*
 * Empty marker interface that BaseActivity implements; it declares no methods.
 */
package com.weather.forecast.radar.widget.accurate.pro.base;

public interface ActivityListener {
}
