/*
 * The superclass constructor applies the default dot colours, and this constructor then overwrites
 * both paints straight away, so the lock screen colours are the ones drawn.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.weather.forecast.radar.widget.accurate.pro.R;

/**
 * The lock screen's page indicator: a CirclePageIndicator in the lock screen's colours.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDotColors(ContextCompat.getColor(context, R.color.weather_lock_indicator_selected),
                ContextCompat.getColor(context, R.color.weather_lock_indicator_page));
    }
}
