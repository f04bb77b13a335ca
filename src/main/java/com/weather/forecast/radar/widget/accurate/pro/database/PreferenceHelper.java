/*
 * Every getter and setter goes through getPreferences, so all values share one file. Writes use
 * apply, which makes the new value visible to later reads at once and saves it to disk in the
 * background. Objects round-trip as Gson JSON strings. The ad helpers compare a stored millisecond
 * timestamp with the current time.
 */
package com.weather.forecast.radar.widget.accurate.pro.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings and small stored values, all in one SharedPreferences file. Objects are
 * stored as Gson JSON. Every member is static; callers also reach them through instances.
 */
public class PreferenceHelper {

    /**
     * Every stored value lives in the file with this name. Changing it would leave earlier data
     * unread.
     */
    private static final String PREFS_NAME = "weather_preferences";
    private static final String KEY_API_KEY_FIND_LOCATION = "KEY_API_KEY_FIND_LOCATION";
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";
    private static final String KEY_WIDGET_ID_UPDATE_DATE = "KEY_WIDGET_ID_UPDATE_DATE";
    private static final String KEY_TIME_SHOW_ADS_OPA = "KEY_TIME_SHOW_ADS_OPA";
    private static final String KEY_TIME_SHOW_ADS_GIFT = "KEY_TIME_SHOW_ADS_GIFT";
    private static final String KEY_WEATHER_DATA_CUR_ALL_CHANGE = "KEY_WEATHER_DATA_CUR_ALL_CHANGE";

    /** Least time between two open-app interstitials: 10 minutes. */
    private static final long ADS_OPA_INTERVAL = 10 * 60 * 1000L;
    /** Least time between two gift interstitials: 2 minutes. */
    private static final long ADS_GIFT_INTERVAL = 2 * 60 * 1000L;

    public PreferenceHelper() {
    }

    static SharedPreferences getPreferences(Context context) {
        // Using the application context means that an activity, service or widget all reach the
        // same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        return getBooleanSPR(key, context, false);
    }

    public static boolean getBooleanSPR(String key, Context context, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        return getIntSPR(key, context, 0);
    }

    public static int getIntSPR(String key, Context context, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * getInt and setInt only reorder their arguments and delegate, so both forms read and write
     * the same keys.
     */
    public static int getInt(Context context, String key, int defValue) {
        return getIntSPR(key, context, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        saveIntSPR(key, value, context);
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getStringKey(String key, Context context) {
        return getPreferences(context).getString(key, "");
    }

    public static void saveStringSPR(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Reads the object stored under the key as the given type; null when nothing is stored or
     * the JSON cannot be read.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        // The null default tells a missing key apart from a stored one. Malformed JSON is caught
        // and also gives null, so callers cannot tell the two cases apart.
        String json = getPreferences(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        getPreferences(context).edit().putString(key, new Gson().toJson(value)).apply();
    }

    public static String getApiKeyFindLocation(Context context) {
        return getStringKey(KEY_API_KEY_FIND_LOCATION, context);
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        saveStringSPR(KEY_API_KEY_FIND_LOCATION, apiKey, context);
    }

    /**
     * The overlay chosen on the radar screen; "" until one is chosen.
     */
    public static String getRadarType(Context context) {
        return getStringKey(KEY_RADAR_TYPE, context);
    }

    public static void setRadarType(Context context, String radarType) {
        saveStringSPR(KEY_RADAR_TYPE, radarType, context);
    }

    /**
     * The overlay of the home screen's radar map: the one chosen on the radar screen.
     */
    public static String getRadarHomeScreenType(Context context) {
        return getRadarType(context);
    }

    /**
     * The widgets' address map as JSON text; "" while none is stored.
     */
    public static String getWidgetAddressJson(Context context) {
        return getStringKey(KEY_WIDGET_ID_UPDATE_DATE, context);
    }

    public static void saveWidgetAddressJson(Context context, String json) {
        saveStringSPR(KEY_WIDGET_ID_UPDATE_DATE, json, context);
    }

    public static boolean canShowAdsOPA(Context context) {
        // A stored value of 0 allows the first ad. If the ad was shown 9 minutes ago, the gap is
        // 540000 ms, which is less than 600000, so the result is false.
        return System.currentTimeMillis() - getPreferences(context).getLong(KEY_TIME_SHOW_ADS_OPA, 0)
                >= ADS_OPA_INTERVAL;
    }

    /**
     * The value must be milliseconds since the epoch, like currentTimeMillis, because
     * canShowAdsOPA subtracts it from that.
     */
    public static void saveTimeShowAdsOPA(Context context, long time) {
        getPreferences(context).edit().putLong(KEY_TIME_SHOW_ADS_OPA, time).apply();
    }

    public static boolean canShowAdsGift(Context context) {
        // The gift timer works the same way but with a 2-minute gap.
        return System.currentTimeMillis() - getPreferences(context).getLong(KEY_TIME_SHOW_ADS_GIFT, 0)
                >= ADS_GIFT_INTERVAL;
    }

    public static void saveTimeShowAdsGift(Context context, long time) {
        getPreferences(context).edit().putLong(KEY_TIME_SHOW_ADS_GIFT, time).apply();
    }

    /**
     * Records which stored forecasts the last location change made stale, e.g.
     * {@link ApplicationModules#IS_NEED_UPDATE_CURRENT}.
     */
    public static void saveKeyWeatherDataCurAllChange(Context context, int value) {
        saveIntSPR(KEY_WEATHER_DATA_CUR_ALL_CHANGE, value, context);
    }
}
