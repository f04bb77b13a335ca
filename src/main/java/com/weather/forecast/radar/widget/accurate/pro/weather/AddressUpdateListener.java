/*
 * Callback for a tap on a list row, giving the tapped view, its adapter position and whether the
 * press was long.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather;

import android.view.View;

/**
 * Told when a row of an address or day list is tapped.
 */
public interface AddressUpdateListener {
    void onAddressClick(View view, int position, boolean isLongClick);
}
