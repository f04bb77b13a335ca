/*
 * Empty generic marker for presenters, whose view type must be an MvpView.
 */
package com.weather.forecast.radar.widget.accurate.pro.base;

public interface Presenter<V extends MvpView> {
}
