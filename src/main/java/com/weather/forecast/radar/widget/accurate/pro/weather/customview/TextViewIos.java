/*
 * Gives a TextView a thin sans-serif face once, when the view is built from a layout; a later
 * setTypeface call on the view replaces it.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in a thin typeface, for the large temperature figures.
 */
public class TextViewIos extends TextView {

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Typeface.create looks the face up by family name; NORMAL keeps it upright and not bold.
        setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
    }
}
