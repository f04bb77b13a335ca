package com.weather.forecast.radar.widget.accurate.pro.custom;

import android.content.Context;
import android.os.Build;

import c.d.a.a.d.i;
import c.d.a.a.e.f_2;
import c.d.a.a.j.j;

public class AxisLabelFormatter implements f_2 {

    public AxisLabelFormatter(Context context) {
    }

    @Override
    public String a(float value, i axis, int precision, j formatter) {

        StringBuilder sb = new StringBuilder();
        sb.append(Math.round(value));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sb.append("\u1d52");
        }
        return sb.toString().trim();
    }

}
