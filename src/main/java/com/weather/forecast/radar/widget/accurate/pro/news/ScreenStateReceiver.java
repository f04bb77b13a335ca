/*
 * Receives a broadcast and, when BaseApplication.isActive() is false and weather news is enabled,
 * opens DailyNewsDIalogActivity. Without overlay permission it switches the feature off instead,
 * which also cancels the alarm that targets this receiver.
 */
package com.weather.forecast.radar.widget.accurate.pro.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.weather.forecast.radar.widget.accurate.pro.network.BaseApplication;

public class ScreenStateReceiver extends BroadcastReceiver {

    public void showNewsDialog(Context context) {
        if (RuntimePermissions.checkOverlayPermission(context)) {
            Intent newsIntent = new Intent(context, DailyNewsDIalogActivity.class);
            // NEW_TASK is required because a receiver's context is not an Activity.
            newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newsIntent);
        } else {
            WeatherNewsHelper.setNewsEnabled(context, false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The extra is only logged and does not change the outcome.
        String strCheck = intent.getExtras().getString("seAlarmClock");

        DebugLog.loge("action: " + action);
        DebugLog.loge("strCheck: " + strCheck);

        if (BaseApplication.isActive()) {
            return;
        }

        if (!WeatherNewsHelper.isNewsEnabled(context))
            return;
        showNewsDialog(context);
    }
}
