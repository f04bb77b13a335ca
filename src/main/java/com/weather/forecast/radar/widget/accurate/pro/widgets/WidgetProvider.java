/*
 * Draws a weather card for each home-screen widget and handles that widget's button taps. onUpdate
 * calls updateWidget for each id, which resolves the widget's address through the navigator. With
 * no address it shows an empty card that opens settings. Otherwise it starts one WeatherFetchTask
 * per widget, which loads the unit and time preferences, fetches weather off the main thread and
 * hands the result to updateViews to draw. Taps come back as broadcasts to onReceive: next and
 * previous go to the navigator, and refresh marks the widget as refreshing in WidgetStore, redraws
 * and enqueues work on WidgetService.
 */
package com.weather.forecast.radar.widget.accurate.pro.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.activities.SettingActivity;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.WidgetBackgrounds;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.service.WidgetService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Default until loadPreferences runs. "C" makes updateViews convert through
     * AppUtils.toCelsius, and any other value shows the raw temperature with the F label.
     */
    private String temperatureUnit = "C";
    /**
     * "12h" selects the "hh:mm a" pattern, and any other value selects "HH:mm".
     */
    private String timeFormat = "12h";
    /**
     * Keyed by widget id and holding the latest fetch for each widget, so updateWidget can cancel
     * an older fetch before starting a new one.
     */
    private Map<Integer, WeatherFetchTask> fetchTasks = new HashMap<>();
    /**
     * Created lazily in onReceive and updateWidget. WeatherFetchTask reads it in the background,
     * which is safe because updateWidget always sets it before creating a task.
     */
    private WidgetNavigator navigator;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays -1 when the intent carries no widget id extra.
        int appWidgetId = -1;
        if (!(intent == null || intent.getExtras() == null)) {
            Bundle extras = intent.getExtras();
            String action = "";
            // Same extra key that createActionIntent writes. The action is read from this extra,
            // not from the intent's own action string, which also carries the widget id.
            if (extras.containsKey("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION")) {
                action = String.valueOf(extras.getString("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION", ""));
            }
            if (extras.containsKey("appWidgetId")) {
                appWidgetId = extras.getInt("appWidgetId", 0);
            }
            // Intents without a widget action, such as the standard widget broadcasts, skip this
            // block and are handled only by super.onReceive below.
            if (!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);
                if (this.navigator == null) {
                    this.navigator = new WidgetNavigator();
                }
                // Checked one after another, but the action strings are distinct, so at most one
                // branch runs per broadcast.
                if (action.equals("WIDGET_NEXT")) {
                    this.navigator.showNext(context, appWidgetId);
                }
                if (action.equals("WIDGET_PREVIOUS")) {
                    this.navigator.showPrevious(context, appWidgetId);
                }
                if (action.equals("WIDGET_REFRESH")) {
                    // Refresh sequence: take the address id out of the pending set, then mark this
                    // widget refreshing so the redraw shows the spinner. Then redraw all widgets
                    // and ask the service to refetch by id, passing a null address.
                    String addressId = WidgetStore.getAddressId(context, appWidgetId);
                    if (WidgetStore.pendingAddressIds.contains(addressId)) {
                        WidgetStore.pendingAddressIds.remove(addressId);
                    }
                    WidgetStore.setRefreshing(appWidgetId, addressId);
                    AppUtils.updateWidgets(context);
                    requestRefresh(context, null, addressId);
                }
            }
        }
        // Must run for every intent so AppWidgetProvider still dispatches onUpdate, onEnabled and
        // onDisabled.
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first widget instance is added. A failure to enqueue is swallowed, so
        // enabling the widget never throws.
        try {
            WidgetService.enqueueWork(context, new Intent(context, WidgetService.class));
        } catch (Exception unused) {
        }
    }

    @Override
    public void onDisabled(Context context) {
        try {
            // Runs when the last widget instance is removed: stored widget data is cleared and the
            // service is stopped only if it is running. Any error is ignored so super.onDisabled
            // still runs.
            WidgetStore.clearAll(context);
            if (AppUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception unused) {
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is updated on its own, and an exception for one widget is logged without
        // stopping the rest.
        for (int appWidgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (this.navigator == null) {
            this.navigator = new WidgetNavigator();
        }
        // The returned value is not used.
        this.preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // The navigator turns the position stored for this widget into an address, and null sends
        // the widget to the empty layout.
        Address address = this.navigator.resolveAddress(context, WidgetStore.getAddressPosition(context, appWidgetId), appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget);
        if (address == null) {
            // The empty layout has no fetch task to load preferences, so they are loaded here
            // before the time format is read.
            loadPreferences(context);
            appWidgetManager.updateAppWidget(appWidgetId, createEmptyViews(context, appWidgetId));
        } else {
            // This key is used to fetch weather and is also matched against
            // WidgetStore.pendingAddressIds in updateViews.
            String locationKey = AppUtils.toAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // One fetch per widget. A running fetch for this widget is cancelled so its result
            // cannot draw over the newer one.
            WeatherFetchTask fetchTask = this.fetchTasks.get(appWidgetId);
            // cancel(true) may interrupt the old background fetch, and a cancelled AsyncTask does
            // not reach onPostExecute, so it never draws.
            if (fetchTask != null) {
                fetchTask.cancel(true);
            }
            fetchTask = new WeatherFetchTask(context, appWidgetManager, appWidgetId, remoteViews, address, locationKey);
            this.fetchTasks.put(appWidgetId, fetchTask);
            fetchTask.execute(new String[]{""});
        }
    }

    /**
     * Preferences are stored as strings. Boolean.parseBoolean gives false for null or anything but
     * "true" (case ignored), so missing keys mean 24h and Celsius.
     */
    public void loadPreferences(Context context) {
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
            this.timeFormat = "12h";
        } else {
            this.timeFormat = "24h";
        }
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            this.temperatureUnit = "F";
        } else {
            this.temperatureUnit = "C";
        }
    }

    public RemoteViews createEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        // Short weekday name followed by the short date.
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatShortDate(context));
        remoteViews.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);
        if (this.timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent intent = new Intent(context, SettingActivity.class);
        // The action is set to the widget id so each widget gets its own PendingIntent. Intents
        // that differ only in extras count as the same PendingIntent, and FLAG_UPDATE_CURRENT
        // would overwrite one widget's extras with another's.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }

    private PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION", action);
        // For example "WIDGET_NEXT" with widget 7 becomes "WIDGET_NEXT7". This keeps every button
        // of every widget distinct while all of them share request code 0.
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Either argument may be null: the refresh button passes only the id, and updateViews passes
     * only the address.
     */
    public void requestRefresh(Context context, Address address, String addressId) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetService.enqueueWork(context, intent);
    }

    private void updateViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Address address, String addressId, WeatherEntity weatherEntity) {
        String dayText = DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatShortDate(context);
        // Device offset in milliseconds, with DST savings added when active. For UTC+1 in summer
        // that is 3600000 + 3600000 = 7200000.
        int rawOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            rawOffset += TimeZone.getDefault().getDSTSavings();
        }
        String time24 = DateFormats.formatNow(rawOffset, "HH:mm");
        remoteViews.setTextViewText(R.id.tv_date_time, this.timeFormat.equals("12h") ? DateFormats.formatNow(rawOffset, "hh:mm a") : time24);
        remoteViews.setTextViewText(R.id.tv_day_widget, dayText);
        remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
        remoteViews.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);
        boolean showRefreshAnimation;
        if (weatherEntity != null) {
            int offset;
            try {
                // The offset arrives as hours in a string, so "5.5" becomes 5.5 × 3600000 =
                // 19800000 ms. A parse failure falls back to 0.
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (Exception e) {
                DebugLog.loge(e);
                offset = 0;
            }
            // The device's own offset always wins over the one reported with the weather data
            if (offset != rawOffset) {
                offset = rawOffset;
            }
            // Both formatted times are discarded, and the clock text was already set above from
            // rawOffset.
            DateFormats.formatNow(offset, "HH:mm");
            if (this.timeFormat.equals("12h")) {
                DateFormats.formatNow(offset, "hh:mm a");
            }
            // Keys are built at hour precision, so a "currently" block counts as current only when
            // it falls in the same local hour as now.
            String currentHour = DateFormats.formatNow(offset, "yyMMddHH");
            // Weather times are in seconds. Casting to long before multiplying by 1000 keeps the
            // millisecond value from overflowing int.
            String currentlyHour = DateFormats.formatInZone(((long) weatherEntity.getCurrently().getTime()) * 1000, offset, "yyMMddHH");
            if (currentlyHour == null || !currentHour.equals(currentlyHour)) {
                // The "currently" block is stale, so look for the hourly entry of the current hour
                ArrayList<DataHour> matchingHours = new ArrayList<>();
                // Empty hourly data or no match leaves found false, and the weather fields keep
                // whatever the layout already shows.
                ArrayList<DataHour> data = weatherEntity.getHourly().getData();
                boolean found = false;
                int index = 0;
                // Scans in list order, takes the first entry whose hour key equals the current
                // one, and stops. Null entries are skipped.
                while (true) {
                    if (index < data.size()) {
                        DataHour dataHour = data.get(index);
                        if (dataHour != null && currentHour.equals(DateFormats.formatInZone(((long) dataHour.getTime()) * 1000, offset, "yyMMddHH"))) {
                            matchingHours.add(dataHour);
                            found = true;
                            break;
                        }
                        index++;
                    } else {
                        break;
                    }
                }
                if (found) {
                    remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    remoteViews.setTextViewText(R.id.tv_summary_widget, AppUtils.getSummaryText(matchingHours.get(0).getSummary(), context));
                    remoteViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(matchingHours.get(0).getIcon()));
                    remoteViews.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.getWidgetBackground(matchingHours.get(0).getIcon()));
                    if (this.temperatureUnit.equals("C")) {
                        // The raw value is treated as Fahrenheit. It is rounded, converted, then
                        // rounded again for display.
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.toCelsius(Math.round(matchingHours.get(0).getTemperature()))));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(matchingHours.get(0).getTemperature()));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    // Clears any bitmap on this image so the background resource set above shows
                    // through.
                    remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                }
                // 1800000 ms is 30 minutes. This refresh check only runs on the hourly
                // fallback path, whether or not an hour matched.
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000) {
                    requestRefresh(context, address, null);
                }
            } else {
                remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_summary_widget, AppUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(weatherEntity.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.getWidgetBackground(weatherEntity.getCurrently().getIcon()));
                if (this.temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                }
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
            }
            // With data present the spinner is not forced, and the refresh button then follows
            // only WidgetStore's refreshing flag.
            showRefreshAnimation = false;
        } else {
            // With no data, a new refresh is enqueued and the spinner forced on, unless the
            // address id is already in pendingAddressIds. The card shows placeholders either way.
            if (WidgetStore.pendingAddressIds.contains(addressId)) {
                showRefreshAnimation = false;
            } else {
                requestRefresh(context, address, null);
                showRefreshAnimation = true;
            }
            remoteViews.setTextViewText(R.id.tv_address_widget, "--");
            remoteViews.setTextViewText(R.id.tv_summary_widget, "--");
            remoteViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(""));
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.getWidgetBackground(""));
            remoteViews.setTextViewText(R.id.tv_temperature_widget, "");
            remoteViews.setTextViewText(R.id.tv_temperature_type, "");
        }
        PendingIntent nextIntent = createActionIntent(context, appWidgetId, "WIDGET_NEXT");
        PendingIntent previousIntent = createActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "WIDGET_REFRESH");
        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        // Both arrows are always hidden, though their click intents are still attached.
        remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
        remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
        DebugLog.loge("isWidgetRefreshing: " + WidgetStore.isRefreshing(appWidgetId));
        // The spinner and the refresh button are shown as alternatives, so exactly one of them is
        // visible.
        if (WidgetStore.isRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        // Can only turn the spinner on, overriding a false refreshing flag, and never turns it
        // off.
        if (showRefreshAnimation) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        // Tapping the card opens settings with this widget's address text, and the action set to
        // the widget id keeps each widget's intent distinct.
        settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget, PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Replaces the widget's whole layout with these views, so anything not set on this
        // RemoteViews is lost.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Holds everything updateViews needs, including the RemoteViews created in updateWidget, so
     * the result is drawn for the widget and address that started the fetch.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, WeatherEntity> {
        private AppWidgetManager appWidgetManager;
        private Address address;
        private Context context;
        private String locationKey;
        private int widgetId;
        private RemoteViews views;

        public WeatherFetchTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Address address, String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = appWidgetId;
            this.views = remoteViews;
            this.address = address;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // Loads preferences before the fetch so the unit and time fields are set by the time
            // onPostExecute draws.
            WidgetProvider.this.loadPreferences(this.context);
            // Fetches by the lat/lng-based key, and a null result makes updateViews show
            // placeholders and request a refresh.
            return WidgetProvider.this.navigator.fetchWeather(this.context, this.locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Runs on the main thread and only for tasks that were not cancelled. The location key
            // is also passed on as the address id checked against the pending set.
            WidgetProvider.this.updateViews(this.context, this.appWidgetManager, this.widgetId, this.views, this.address, this.locationKey, weatherEntity);
        }
    }
}
