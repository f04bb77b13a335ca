/*
 * Single-method callback: the touched view and its list position go to whoever implements
 * onHourTouch.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather;

import android.view.View;

/**
 * Told when a touch starts on an hour or day list, so the enclosing pager can keep out of it.
 */
public interface HourTouchListener {
    void onHourTouch(View view, int position);
}
