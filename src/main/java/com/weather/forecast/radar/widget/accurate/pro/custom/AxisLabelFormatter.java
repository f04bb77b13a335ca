/*
 * Formats a chart value as a whole number, and appends a fixed suffix character on Lollipop and
 * later.
 */
package com.weather.forecast.radar.widget.accurate.pro.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class AxisLabelFormatter implements IValueFormatter {

    public AxisLabelFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

        StringBuilder sb = new StringBuilder();
        // Math.round rounds halves upward: 23.5 gives "24" and -2.5 gives "-2".
        sb.append(Math.round(value));
        // Older versions get the bare number only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sb.append("\u1d52");
        }
        return sb.toString().trim();
    }

}
