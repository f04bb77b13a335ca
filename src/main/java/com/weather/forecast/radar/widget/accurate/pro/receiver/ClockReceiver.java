/*
 * Hands every broadcast this receiver gets to AppUtils.updateWidgets with the receiving context,
 * after writing a debug log line; it keeps no state.
 */
package com.weather.forecast.radar.widget.accurate.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICKK");
        AppUtils.updateWidgets(context);
    }
}
