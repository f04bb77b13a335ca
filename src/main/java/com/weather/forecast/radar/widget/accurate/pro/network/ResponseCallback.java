/*
 * Single-method callback giving a success flag and the raw response object.
 */
package com.weather.forecast.radar.widget.accurate.pro.network;

public interface ResponseCallback {
    void onResult(boolean success, Object response);
}
