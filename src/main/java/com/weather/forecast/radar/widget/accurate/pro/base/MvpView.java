/*
 * Empty marker type that bounds the view type of Presenter and BasePresenter.
 */
package com.weather.forecast.radar.widget.accurate.pro.base;

public interface MvpView {
}
