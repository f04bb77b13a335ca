/*
 * Holds one view between attachView and detachView; getView returns null before the first attach
 * and after detach.
 */
package com.weather.forecast.radar.widget.accurate.pro.base;

public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return this.view;
    }

    public void detachView() {
        this.view = null;
    }


}
