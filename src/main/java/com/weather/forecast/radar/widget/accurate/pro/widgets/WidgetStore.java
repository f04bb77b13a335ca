/*
 * Keeps per-widget state. The address each widget shows is saved in preferences as one JSON
 * string, keyed by widget id, with address_id and address_position fields. Refresh flags, pending
 * address ids, a bitmap cache and a clock receiver live in static fields for the life of the
 * process. An empty saved string is read as an empty object, and JSON failures are swallowed:
 * reads return -1 or "", and a failed write leaves the saved string unchanged.
 */
package com.weather.forecast.radar.widget.accurate.pro.widgets;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.utility.DebugLog;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.receiver.ClockReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStore {

    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Maps a widget id to the address id being refreshed; an empty string means the widget is not
     * refreshing.
     */
    private static Map<Integer, String> refreshStates = new HashMap<>();
    /**
     * Address ids that already have a refresh queued; bindWeatherViews sends no new request for
     * them, and a refresh tap removes its id.
     */
    public static List<String> pendingAddressIds = new ArrayList<>();
    private static ClockReceiver clockReceiver;

    /**
     * True only for a stored non-empty id; clearRefreshFor resets entries to "" rather than
     * removing them.
     */
    public static boolean isRefreshing(int appWidgetId) {
        return refreshStates.containsKey(appWidgetId) && !refreshStates.get(appWidgetId).isEmpty();
    }

    public static int getAddressPosition(Context context, int appWidgetId) {
        // Returned when the saved JSON has no entry for this widget or cannot be parsed;
        // WidgetNavigator treats -1 as below the first index.
        int position = -1;
        try {
            String json = PreferenceHelper.getWidgetAddressJson(context);

            if (json.isEmpty()) {
                json = "{}";
            }

            JSONObject mainObject = new JSONObject(json);
            JSONObject addressObject = mainObject.getJSONObject(String.valueOf(appWidgetId));
            position = addressObject.getInt("address_position");
        } catch (Exception ignore) { }

        return position;
    }

    public static void unregisterClock(Context context) {
        try{
            if (clockReceiver != null) {
                context.unregisterReceiver(clockReceiver);
                clockReceiver = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void clearRefreshFor(String addressID) {
        // Only the first widget whose refresh id matches is reset, because the loop breaks there.
        // Replacing a value with put on an existing key during iteration is not a structural
        // change to the HashMap.
        for (Map.Entry<Integer, String> entry : refreshStates.entrySet()) {
            Integer key = entry.getKey();
            String value = entry.getValue();
            if (value.equals(addressID)) {
                refreshStates.put(key, "");
                break;
            }
        }
    }
    /**
     * Listens for the minute tick and for locale changes. TIME_TICK is only delivered to receivers
     * registered in code, which is why this one is registered at runtime.
     */
    public static void registerClock(Context context) {
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.TIME_TICK");
            filter.addAction("android.intent.action.LOCALE_CHANGED");
            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static void setRefreshing(int appWidgetId, String addressId) {
        refreshStates.put(appWidgetId, addressId);
    }

    /**
     * The getters read an empty saved string back as {}, so every widget loses its position and
     * id.
     */
    public static void clearAll(Context context) {
        try {
            PreferenceHelper.saveWidgetAddressJson(context, "");
            bitmapCache.clear();
            refreshStates.clear();
        } catch (Exception ignore) { }
    }

    /**
     * Rewrites the whole JSON document to replace this widget's entry and keeps the other widgets'
     * entries; e.g. saving widget 7 at position 2 sets key "7" to an object with address_id and
     * address_position 2.
     */
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int position) {
        try {
            String json = PreferenceHelper.getWidgetAddressJson(context);

            if (json.isEmpty()) {
                json = "{}";
            }

            JSONObject mainObject = new JSONObject(json);
            JSONObject addressObjet = new JSONObject();
            addressObjet.put("address_id", addressId);
            addressObjet.put("address_position", position);
            mainObject.put(String.valueOf(appWidgetId), addressObjet);

            PreferenceHelper.saveWidgetAddressJson(context, mainObject.toString());
        } catch (Exception ignore) { }
    }

    /**
     * Returns "" when the widget has no entry, which is also the case after clearAll.
     */
    public static String getAddressId(Context context, int appWidgetId) {
        try {
            String json = PreferenceHelper.getWidgetAddressJson(context);

            if (json.isEmpty()) {
                json = "{}";
            }

            JSONObject mainObject = new JSONObject(json);
            JSONObject addressObjet = mainObject.getJSONObject(String.valueOf(appWidgetId));
            return  addressObjet.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }
}
