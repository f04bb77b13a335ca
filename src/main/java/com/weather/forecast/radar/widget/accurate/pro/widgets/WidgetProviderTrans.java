/*
 * Draws the weather widget and handles its next, previous and refresh taps. onUpdate first loads
 * the time and temperature settings. For each widget it then resolves the saved address through
 * WidgetNavigator and starts a WeatherLoadTask, which fetches weather off the main thread and
 * passes it to bindWeatherViews to fill and push the RemoteViews. Taps return as broadcasts to
 * this provider carrying a widget id and an action extra; onReceive moves the widget's address or
 * marks it refreshing in WidgetStore and asks WidgetService for new data. Adding the first widget
 * queues WidgetService work, and removing the last clears WidgetStore and stops the service.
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class WidgetProviderTrans extends AppWidgetProvider {
    /**
     * The unit fields start at Celsius and 12-hour and are replaced by loadUnitSettings, which
     * onUpdate calls before drawing any widget.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";

    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Created lazily in updateWidget and onReceive.
     */
    private WidgetNavigator navigator;
    /**
     * Holds the latest load task per widget id so that a newer update can cancel the older one;
     * the map belongs to this provider instance only.
     */
    private Map<Integer, WeatherLoadTask> loadTasks = new HashMap<>();

    /**
     * Runs when the last widget is removed: drops every stored widget address and all in-memory
     * refresh state, then stops WidgetService if it is running.
     */
    @Override
    public void onDisabled(Context context) {
        try {
            // clear data
            WidgetStore.clearAll(context);
            if (AppUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        super.onDisabled(context);
    }

    /**
     * Runs when the first widget is placed and queues a WidgetService job with no extras, unlike
     * the refresh requests built by requestWeatherRefresh.
     */
    @Override
    public void onEnabled(Context c) {
        super.onEnabled(c);
        try {
            WidgetService.enqueueWork(c, new Intent(c, WidgetService.class));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches standard widget broadcasts such as updates to onUpdate; only
        // intents carrying the custom action extra, as built by buildRefreshIntent, go further.
        super.onReceive(context, intent);

        if (intent == null) {
            return;
        }


        if (intent.getExtras() == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        String action = "";
        // Stays -1 when the extra is absent, and WidgetStore lookups for -1 find no saved entry.
        int appWidgetId = -1;
        if (extras.containsKey("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION")) {
            action = String.valueOf(extras.getString("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION", ""));
        }
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Broadcasts without the action extra end here.
        if (action.isEmpty()) {
            return;
        }

        DebugLog.loge("[" + appWidgetId + "]: " + action);
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        if (action.equals("WIDGET_NEXT")) {
            navigator.showNext(context, appWidgetId);
        }

        if (action.equals("WIDGET_PREVIOUS")) {
            navigator.showPrevious(context, appWidgetId);
        }

        if (action.equals("WIDGET_REFRESH")) {
            String addressId = WidgetStore.getAddressId(context, appWidgetId);

            // Removing the id from pendingAddressIds and marking the widget refreshing before the
            // update lets bindWeatherViews show the spinner. The service request that follows
            // names the address by id alone, with no Address object.
            if (WidgetStore.pendingAddressIds.contains(addressId)) {
                WidgetStore.pendingAddressIds.remove(addressId);
            }

            WidgetStore.setRefreshing(appWidgetId, addressId);

            AppUtils.updateWidgets(context);
            requestWeatherRefresh(context, null, addressId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Settings are read once per batch, so every widget in it uses the same units and clock
        // format.
        loadUnitSettings(context);

        for (int appWidgetId : appWidgetIds) {
            // A failure on one widget is logged and does not stop the rest.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Either pushes the empty layout at once or defers drawing to an async task; the RemoteViews
     * created below is only filled later, in bindWeatherViews.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // The widget's saved position is clamped and saved by resolveAddress. A null result means
        // there are no saved addresses.
        Address address = navigator.resolveAddress(context, WidgetStore.getAddressPosition(context, appWidgetId), appWidgetId);

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.view_widget_trans);

        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, buildEmptyViews(context, appWidgetId));
        } else {
            String addressId = AppUtils.toAddressId(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());


            // A cancelled AsyncTask never reaches onPostExecute, so only the most recent task for
            // this widget binds its views.
            WeatherLoadTask loadTask = loadTasks.get(appWidgetId);
            if (loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, view, address, addressId);
            loadTasks.put(appWidgetId, loadTask);
            // The string argument is not read by doInBackground.
            loadTask.execute("");
        }
    }

    /**
     * Fills the widget's views from the weather entity, or with placeholders when it is null, then
     * wires the tap intents and pushes the result. Along the way it may queue a WidgetService
     * refresh when data is missing or older than thirty minutes.
     */
    private void bindWeatherViews(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            RemoteViews view,
            Address address,
            String addressId,
            WeatherEntity weatherEntity) {

        String curDate = DateFormats.formatCurrentDate(context, "EEE");
        curDate = curDate + " " + DateFormats.formatShortDate(context);

        // Device offset, including daylight saving when it is in effect now; e.g. a raw offset of
        // 3,600,000 ms with daylight time active adds 3,600,000, giving 7,200,000 ms (UTC+2).
        int AppTimeZoneOffset = TimeZone.getDefault().getRawOffset();
        boolean thisTimeZoneAlsoObservesDaylightSavingTime = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
        if (thisTimeZoneAlsoObservesDaylightSavingTime)
            AppTimeZoneOffset += TimeZone.getDefault().getDSTSavings();

        // 24-hour by default, replaced by a 12-hour form with am/pm when timeFormat is 12h.
        String curTime = DateFormats.formatNow(AppTimeZoneOffset, "HH:mm");


        if (timeFormat.equals("12h")) {
            curTime = DateFormats.formatNow(AppTimeZoneOffset, "hh:mm a");
        }

        view.setTextViewText(R.id.tv_date_time, curTime);
        view.setTextViewText(R.id.tv_day_widget, curDate);
        view.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

        String formattedTime;
        String formattedCurrentTime;
        boolean isRefresh = false;
        if (weatherEntity != null) {
            int timeZoneOffset = 0;

            try {
                // The entity's offset is read as hours and converted to milliseconds, e.g. "5.5" →
                // 5.5 × 3,600,000 = 19,800,000; a value that fails to parse leaves 0.
                timeZoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60f * 1000.0f);
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }


            // Any value that differs from the device offset is replaced by it, so all formatting
            // below uses the device's zone.
            if(timeZoneOffset != AppTimeZoneOffset){
                timeZoneOffset = AppTimeZoneOffset;
            }

            formattedTime = DateFormats.formatNow(timeZoneOffset, "HH:mm");

            if (timeFormat.equals("12h")) {
                formattedTime = DateFormats.formatNow(timeZoneOffset, "hh:mm a");
            }

            // The yyMMddHH pattern turns a moment into an hour-precision key, so two keys match
            // only when both times fall in the same clock hour. currently's time is in seconds,
            // hence the × 1000.
            formattedCurrentTime = DateFormats.formatNow(timeZoneOffset, "yyMMddHH");
            String formattedData = DateFormats.formatInZone(weatherEntity.getCurrently().getTime() * 1000L, timeZoneOffset, "yyMMddHH");

            if (formattedData != null && formattedCurrentTime.equals(formattedData)) {
                view.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                view.setTextViewText(R.id.tv_summary_widget, AppUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                view.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(weatherEntity.getCurrently().getIcon()));

                // The F branch shows the stored temperature unchanged, so the stored value is
                // taken as Fahrenheit and converted only for C. Both branches round, and the C
                // branch rounds again after converting.
                if (temperatureUnit.equals("C")) {
                    double centigrade = AppUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature()));
                    view.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(centigrade));
                    view.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    view.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    view.setTextViewText(R.id.tv_temperature_type, "O F");
                }

                // Clears any bitmap set earlier on the background view.
                view.setImageViewBitmap(R.id.iv_background_widget, null);

            } else {
                // When the current reading is from another hour, the first non-null hourly entry
                // whose hour key equals now is used instead. The staleness check below runs only
                // in this branch, not when the current reading already matches this hour.
                List<DataHour> weatherList = weatherEntity.getHourly().getData();
                DataHour dataHour = null;
                boolean isFound = false;
                for (int i = 0; i < weatherList.size(); i++) {
                    dataHour = weatherList.get(i);
                    if (dataHour == null) {
                        continue;
                    }
                    formattedData = DateFormats.formatInZone(dataHour.getTime() * 1000L, timeZoneOffset, "yyMMddHH");

                    if (formattedData != null && formattedCurrentTime.equals(formattedData)) {
                        isFound = true;
                        break;
                    }
                }

                // If no hourly entry matches the current hour, the views keep their layout
                // defaults.
                if (isFound) {
                    view.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    view.setTextViewText(R.id.tv_summary_widget, AppUtils.getSummaryText(dataHour.getSummary(), context));
                    view.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(dataHour.getIcon()));

                    if (temperatureUnit.equals("C")) {
                        double centigrade = AppUtils.toCelsius(Math.round(dataHour.getTemperature()));
                        view.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(centigrade));
                        view.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        view.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(dataHour.getTemperature()));
                        view.setTextViewText(R.id.tv_temperature_type, "O F");
                    }

                    view.setImageViewBitmap(R.id.iv_background_widget, null);
                }

                // data older than 30 minutes triggers a refresh, whether or not an hour matched
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {
                    requestWeatherRefresh(context, address, null);
                }
            }
        } else {
            // Missing weather queues at most one request per address id. While the id is in
            // pendingAddressIds no new request is sent, and isRefresh stays false.
            if (!WidgetStore.pendingAddressIds.contains(addressId)) {
                requestWeatherRefresh(context, address, null);
                isRefresh = true;
            }

            view.setTextViewText(R.id.tv_address_widget, "--");
            view.setTextViewText(R.id.tv_summary_widget, "--");
            view.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(""));
            view.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.getWidgetBackground(""));
            view.setTextViewText(R.id.tv_temperature_widget, "");
            view.setTextViewText(R.id.tv_temperature_type, "");
        }


        // Each tap intent's action is the widget action plus the widget id (see
        // buildRefreshIntent), so every widget keeps its own next, previous and refresh targets.
        PendingIntent pendingIntentNext = buildRefreshIntent(context, appWidgetId, "WIDGET_NEXT");
        PendingIntent pendingIntentPrevious = buildRefreshIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        PendingIntent pendingIntentRefresh = buildRefreshIntent(context, appWidgetId, "WIDGET_REFRESH");

        view.setOnClickPendingIntent(R.id.iv_next_widget, pendingIntentNext);
        view.setOnClickPendingIntent(R.id.iv_previous_widget, pendingIntentPrevious);
        view.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentRefresh);

        DebugLog.loge("isWidgetRefreshing: " + WidgetStore.isRefreshing(appWidgetId));

        // The spinner replaces the refresh button while the widget has a non-empty refresh state,
        // or when this call has just queued a refresh.
        if (WidgetStore.isRefreshing(appWidgetId)) {
            view.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            view.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            view.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            view.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        if (isRefresh) {
            view.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            view.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent settingsIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action keeps each widget's settings PendingIntent distinct.
        // Intents that differ only in extras would share one PendingIntent, and
        // FLAG_UPDATE_CURRENT would then overwrite the other widget's extras.
        settingsIntent.setAction(String.valueOf(appWidgetId));
        // The filled widget opens settings with the address text, while the empty layout passes
        // the widget id instead.
        settingsIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        view.setOnClickPendingIntent(R.id.ll_widget, PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Pushed last, after all views and intents are set; RemoteViews changes reach the home
        // screen only through this call.
        appWidgetManager.updateAppWidget(appWidgetId, view);
    }

    /**
     * Both settings are stored as strings. Only "true" in any letter case switches to 12-hour or
     * Fahrenheit; anything else, including a missing value, gives 24-hour or Celsius.
     */
    public void loadUnitSettings(Context context) {
        boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

        if (is12h) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));

        if (isFahrenheit) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * Layout for a widget with no saved addresses: the date, the time from the device clock, and a
     * tap that opens settings with the widget id.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        view.setTextViewText(R.id.tv_day_widget_empty, DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatShortDate(context));

        if (timeFormat.equals("12h")) {
            view.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            view.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent settingsIntent = new Intent(context, SettingActivity.class);
        settingsIntent.setAction(String.valueOf(appWidgetId));
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        view.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return view;
    }

    /**
     * Targets this provider with an explicit broadcast, and every call uses request code 0. The
     * action string only keeps intents distinct per widget and action: "WIDGET_NEXT" for widget 12
     * becomes action "WIDGET_NEXT12". onReceive reads the action from the extra instead.
     */
    private PendingIntent buildRefreshIntent(Context context, int appWidgetId, String widgetAction) {
        Intent clickIntent = new Intent(context, WidgetProviderTrans.class);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.putExtra("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION", widgetAction);
        clickIntent.setAction(widgetAction + String.valueOf(appWidgetId));

        return PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Callers pass either an Address (bindWeatherViews) or an address id (a refresh tap) and leave
     * the other null. WidgetService receives both extras plus the WIDGET_REFRESH marker.
     */
    public void requestWeatherRefresh(Context context, Address address, String addressId) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetService.enqueueWork(context, intent);
    }

    /**
     * Loads weather for one widget off the main thread, then binds it on the main thread in
     * onPostExecute, using the RemoteViews created in updateWidget.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews views;
        private Address address;
        private String addressId;

        public WeatherLoadTask(
                Context context,
                AppWidgetManager appWidgetManager,
                int appWidgetId,
                RemoteViews views,
                Address address,
                String addressId) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.addressId = addressId;
        }

        @Override
        protected WeatherEntity doInBackground(String... location) {
            // Reads the provider's navigator field, which updateWidget sets before starting the
            // task.
            return navigator.fetchWeather(context, addressId);
        }

        @Override
        protected void onPostExecute(WeatherEntity weather) {
            bindWeatherViews(context, appWidgetManager, appWidgetId, views, address, addressId, weather);
        }
    }

}
