/*
 * Marker interface extending ActivityView, implemented by BaseFrameLayout; it declares no methods.
 */
package com.weather.forecast.radar.widget.accurate.pro.base;

public interface BaseViewInterface extends ActivityView {
}
