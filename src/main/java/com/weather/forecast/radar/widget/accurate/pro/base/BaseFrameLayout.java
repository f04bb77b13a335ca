/*
 * Frame layout base that, when built with a BaseActivity context, keeps that activity and calls
 * its onAttachedToView; with any other context, getBaseActivity returns null.
 */
package com.weather.forecast.radar.widget.accurate.pro.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout implements BaseViewInterface {
    private BaseActivity baseActivity;

    public BaseActivity getBaseActivity() {
        return this.baseActivity;
    }

    public BaseFrameLayout(Context context) {
        super(context);
        bindActivity(context);
    }

    private void bindActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.onAttachedToView();
        }
    }

}
