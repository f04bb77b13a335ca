package com.weather.forecast.radar.widget.accurate.pro.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Handles widget broadcasts. Custom buttons carry their command in the WIDGET_ACTION extra, and
 * each widget is drawn from either the empty layout or the weather layout.
 */
public class WidgetProvider extends AppWidgetProvider {
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    private Map<Integer, WeatherFetchTask> fetchTasks = new HashMap<>();
    private WidgetNavigator navigator;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays -1 when the intent has no appWidgetId extra. If the key is present but holds no
        // int, getInt falls back to 0.
        int i = -1;
        if (!(intent == null || intent.getExtras() == null)) {
            Bundle extras = intent.getExtras();
            String str = "";
            if (extras.containsKey("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION")) {
                str = String.valueOf(extras.getString("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION", ""));
            }
            if (extras.containsKey("appWidgetId")) {
                i = extras.getInt("appWidgetId", 0);
            }
            if (!str.isEmpty()) {
                DebugLog.loge("[" + i + "]: " + str);
                if (this.navigator == null) {
                    this.navigator = new WidgetNavigator();
                }
                if (str.equals("WIDGET_NEXT")) {
                    this.navigator.showNext(context, i);
                }
                if (str.equals("WIDGET_PREVIOUS")) {
                    this.navigator.showPrevious(context, i);
                }
                if (str.equals("WIDGET_REFRESH")) {
                    // Refresh removes the address from the pending set and marks this widget as
                    // refreshing. It then redraws every widget so the spinner shows before the
                    // service is asked to fetch. Only the address id is sent, so the Address
                    // argument is null.
                    String addressId = WidgetStore.getAddressId(context, i);
                    if (WidgetStore.pendingWidgetIds.contains(addressId)) {
                        WidgetStore.pendingWidgetIds.remove(addressId);
                    }
                    WidgetStore.setRefreshing(i, addressId);
                    AppUtils.updateWidgets(context);
                    requestRefresh(context, null, addressId);
                }
            }
        }
        // Always called, so the standard widget broadcasts still reach onUpdate, onEnabled and
        // onDisabled.
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Any failure to enqueue is swallowed, so enabling a widget never throws.
        try {
            WidgetService.enqueueWork(context, new Intent(context, WidgetService.class));
        } catch (Exception unused) {
        }
    }

    @Override
    public void onDisabled(Context context) {
        try {
            // Stored widget state is cleared once the last widget is removed.
            WidgetStore.clearAll(context);
            if (AppUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception unused) {
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
        // Each widget has its own try, so one failing widget does not stop the rest from updating.
        for (int appWidgetId : iArr) {
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        super.onUpdate(context, appWidgetManager, iArr);
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int i) {
        if (this.navigator == null) {
            this.navigator = new WidgetNavigator();
        }
        this.preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // A null address means nothing is configured for this widget, so the setup prompt is shown
        // instead of weather.
        Address address = this.navigator.resolveAddress(context, WidgetStore.getAddressPosition(context, i), i);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget);
        if (address == null) {
            // Must run before createEmptyViews, which reads timeFormat.
            loadPreferences(context);
            appWidgetManager.updateAppWidget(i, createEmptyViews(context, i));
        } else {
            // This key is used to fetch weather and is also matched against
            // WidgetStore.pendingWidgetIds in updateViews.
            String locationKey = AppUtils.toAddressId(Double.valueOf(address.getGeometry().getLocation().getLat()), Double.valueOf(address.getGeometry().getLocation().getLng()));
            // One fetch per widget. A running fetch for this widget is cancelled so its result
            // cannot draw over the newer one.
            WeatherFetchTask fetchTask = this.fetchTasks.get(i);
            if (fetchTask != null) {
                fetchTask.cancel(true);
            }
            fetchTask = new WeatherFetchTask(context, appWidgetManager, i, remoteViews, address, locationKey);
            this.fetchTasks.put(i, fetchTask);
            // doInBackground ignores this argument.
            fetchTask.execute(new String[]{""});
        }
    }

    /**
     * Preferences are stored as strings. A missing value or anything other than "true" parses to
     * false, which gives 24h time and Celsius.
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

    public RemoteViews createEmptyViews(Context context, int i) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatShortDate(context));
        remoteViews.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);
        if (this.timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent intent = new Intent(context, SettingActivity.class);
        // The widget id is used as the action so each widget gets its own PendingIntent. With
        // request code 0, intents that differ only in extras would share one.
        intent.setAction(String.valueOf(i));
        intent.putExtra("appWidgetId", i);
        intent.setFlags(872415232);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, intent, 134217728));
        return remoteViews;
    }

    private PendingIntent createActionIntent(Context context, int i, String str) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setFlags(268435456);
        intent.putExtra("appWidgetId", i);
        intent.putExtra("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION", str);
        // The action is the command plus the widget id, e.g. "WIDGET_REFRESH42", so each button of
        // each widget stays distinct. onReceive reads the command from the extra, not from the
        // action.
        intent.setAction(str + String.valueOf(i));
        return PendingIntent.getBroadcast(context, 0, intent, 134217728);
    }

    /**
     * Either argument may be null. The refresh button passes only the id, and automatic refreshes
     * pass only the address.
     */
    public void requestRefresh(Context context, Address address, String str) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", str);
        WidgetService.enqueueWork(context, intent);
    }

    private void updateViews(Context context, AppWidgetManager appWidgetManager, int i, RemoteViews remoteViews, Address address, String str, WeatherEntity weatherEntity) {
        String dayText = DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatShortDate(context);
        // The device offset in ms, including DST. For example, UTC+2 in summer gives 7200000 +
        // 3600000 = 10800000.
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
                // The offset is a number of hours as text, e.g. "5.5" gives 5.5 * 3600000 =
                // 19800000 ms. An unparsable value gives 0.
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (Exception e) {
                DebugLog.loge(e);
                offset = 0;
            }
            // The device's own offset always wins over the one reported with the weather data
            if (offset != rawOffset) {
                offset = rawOffset;
            }
            DateFormats.formatNow(offset, "HH:mm");
            if (this.timeFormat.equals("12h")) {
                DateFormats.formatNow(offset, "hh:mm a");
            }
            // The pattern compares to the clock hour, e.g. "24031514". The "currently" block
            // counts as current only when it falls in the same hour.
            String currentHour = DateFormats.formatNow(offset, "yyMMddHH");
            // Seconds are widened to long before the multiply by 1000, so epoch milliseconds do
            // not overflow int.
            String currentlyHour = DateFormats.formatInZone(((long) weatherEntity.getCurrently().getTime()) * 1000, offset, "yyMMddHH");
            if (currentlyHour == null || currentlyHour == null || !currentHour.equals(currentlyHour)) {
                // The "currently" block is stale, so look for the hourly entry of the current hour
                ArrayList<DataHour> arrayList = new ArrayList<>();
                ArrayList<DataHour> data = weatherEntity.getHourly().getData();
                boolean found = false;
                int index = 0;
                while (true) {
                    if (index < data.size()) {
                        DataHour dataHour = data.get(index);
                        // The first non-null hourly entry in the current hour is used. If none
                        // matches, only the date, time, address and default background set above
                        // stay on screen.
                        if (dataHour != null && currentHour.equals(DateFormats.formatInZone(((long) dataHour.getTime()) * 1000, offset, "yyMMddHH"))) {
                            arrayList.add(dataHour);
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
                    remoteViews.setTextViewText(R.id.tv_summary_widget, AppUtils.getSummaryText(arrayList.get(0).getSummary(), context));
                    remoteViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(arrayList.get(0).getIcon()));
                    remoteViews.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.getWidgetBackground(arrayList.get(0).getIcon()));
                    if (this.temperatureUnit.equals("C")) {
                        // Source temperatures are Fahrenheit and are rounded both before and after
                        // conversion, e.g. 71.6 gives 72, then 22.2, then 22.
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.toCelsius((double) Math.round(arrayList.get(0).getTemperature()))));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(arrayList.get(0).getTemperature()));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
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
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.toCelsius((double) Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                }
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
            }
            showRefreshAnimation = false;
        } else {
            // With no weather, a key already in the pending set is not requested again, which
            // avoids duplicate service work. Otherwise a fetch is requested and the spinner is
            // shown.
            if (WidgetStore.pendingWidgetIds.contains(str)) {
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
        PendingIntent nextIntent = createActionIntent(context, i, "WIDGET_NEXT");
        PendingIntent previousIntent = createActionIntent(context, i, "WIDGET_PREVIOUS");
        PendingIntent refreshIntent = createActionIntent(context, i, "WIDGET_REFRESH");
        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        // Next and previous are hidden even though their click handlers are attached.
        remoteViews.setViewVisibility(R.id.iv_next_widget, 8);
        remoteViews.setViewVisibility(R.id.iv_previous_widget, 8);
        DebugLog.loge("isWidgetRefreshing: " + WidgetStore.isRefreshing(i));
        if (WidgetStore.isRefreshing(i)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, 8);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, 0);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, 0);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, 8);
        }
        // A fetch started in this call shows the spinner even when WidgetStore has not marked the
        // widget as refreshing.
        if (showRefreshAnimation) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, 8);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, 0);
        }
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(i));
        // address is non-null here because updateViews is only reached through a WeatherFetchTask
        // built from a non-null address.
        settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingIntent.setFlags(872448000);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget, PendingIntent.getActivity(context, 0, settingIntent, 134217728));
        appWidgetManager.updateAppWidget(i, remoteViews);
    }

    /**
     * Loads preferences and weather off the main thread, then applies the views in onPostExecute
     * on the main thread.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, WeatherEntity> {
        private AppWidgetManager appWidgetManager;
        private Address address;
        private Context context;
        private String locationKey;
        private int widgetId;
        private RemoteViews views;

        public WeatherFetchTask(Context context, AppWidgetManager appWidgetManager, int i, RemoteViews remoteViews, Address address, String str) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = i;
            this.views = remoteViews;
            this.address = address;
            this.locationKey = str;
        }

        @Override
        protected WeatherEntity doInBackground(String... strArr) {
            // Refreshes unit and time format so updateViews draws with current settings.
            WidgetProvider.this.loadPreferences(this.context);
            return WidgetProvider.this.navigator.fetchWeather(this.context, this.locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            WidgetProvider.this.updateViews(this.context, this.appWidgetManager, this.widgetId, this.views, this.address, this.locationKey, weatherEntity);
        }
    }
}
