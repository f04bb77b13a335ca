/*
 * Static helpers over preferences for the weather news feature. They cover an enabled flag that
 * defaults to true, a counter that limits the turn-off description to the first 10 showings, and
 * the date of the last showing in a private preferences file. setNewsEnabled stores the flag,
 * posts WEATHER_NEWS_STATUS_CHANGED on the default EventBus, and then schedules or cancels the
 * alarm.
 */
package com.weather.forecast.radar.widget.accurate.pro.news;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.Event;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsHelper {
    /**
     * Preferences file used only for the last-shown date; the other values go through
     * PreferenceHelper.
     */
    private static String PREFS_NAME = "FLAG_SHOW_WEATHER_NEWS_KEY";

    public static boolean shouldShowTurnOffDescription(Context context) {
        int numberOfTimesToShow = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
        // Counts 0 to 9 return true, and 10 and above return false; the count rises once per
        // showing.
        return numberOfTimesToShow < 10;
    }

    public static boolean isNewsEnabled(Context context) {
        PreferenceHelper helper = new PreferenceHelper();
        return helper.getBooleanSPR("com.utilitySHOW_WEATHER_NEWS_ENABLE", context, true);
    }

    public static void incrementTurnOffCount(Context context) {
        int numberOfTimesToShow = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
        numberOfTimesToShow++;
        PreferenceHelper.setInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", numberOfTimesToShow);
    }

    public static void saveLastShownDate(Context context) {
        // Stored as a day/month/year string, so it records the day only.
        String strDate = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("com.utilityFLAG_SHOW_WEATHER_NEWS", strDate);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static void setNewsEnabled(Context context, boolean value) {
        PreferenceHelper helper = new PreferenceHelper();
        helper.saveBooleanSPR("com.utilitySHOW_WEATHER_NEWS_ENABLE", value, context);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
        if (value == true) {
            AppUtils.scheduleWeatherNews(context);
        } else {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // AlarmManager cancels only alarms whose PendingIntent matches this one: request code
            // 1 and an intent for ScreenStateReceiver with no action or data.
            am.cancel(PendingIntent.getBroadcast(
                    context, 1, new Intent(context, ScreenStateReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT)
            );
        }
    }

}
