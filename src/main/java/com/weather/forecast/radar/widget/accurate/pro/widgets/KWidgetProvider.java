/*
 * Drives a home-screen weather widget. It handles the system's widget lifecycle broadcasts and the
 * widget's own button broadcasts, loads weather for each widget's address off the main thread, and
 * binds the result into RemoteViews. onUpdate loads the unit settings and then calls updateWidget
 * for each id. updateWidget resolves the address and starts a WeatherLoadTask, whose onPostExecute
 * calls bindWeatherViews. Button taps come back as broadcasts built by createActionIntent and are
 * handled in onReceive. Refreshes are queued to WidgetService through requestWidgetRefresh, with
 * WidgetStore's pending set and refreshing flag shared across these paths.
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
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataDay;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.service.WidgetService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * An AppWidgetProvider whose fields hold unit settings, a lazily built navigator and one load task
 * per widget id; all of them are used from the broadcast callbacks and the task's completion.
 */
public class KWidgetProvider extends AppWidgetProvider {

    /**
     * Either "C" or "F". It stays "C" until loadUnitSettings runs, and the binders test
     * equals("C"), so any other value renders Fahrenheit.
     */
    private String temperatureUnit = "C";
    /**
     * Either "12h" or "24h". Every check is equals("12h"), so any other value selects the HH:mm
     * patterns.
     */
    private String timeFormat = "12h";
    /**
     * Maps a widget id to its most recent load task. A finished task is not removed; it is
     * replaced when the next update for that id cancels it.
     */
    private Map<Integer, WeatherLoadTask> loadTasks = new HashMap<>();
    /**
     * Created on first use in onReceive or updateWidget. WeatherLoadTask.doInBackground reads it,
     * and updateWidget guarantees it is set before a task starts.
     */
    private WidgetNavigator navigator;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    @Override
    public void onDisabled(Context context) {
        // Clears all stored widget data and stops the service if it runs. Any exception is
        // swallowed so that super.onDisabled still runs.
        try {
            WidgetStore.clearAll(context);
            if (AppUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception ignored) {

        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Queues work for WidgetService with a bare intent that carries none of the refresh extras
        // set in requestWidgetRefresh.
        try {
            WidgetService.enqueueWork(context, new Intent(context, WidgetService.class));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts (update, enable, disable) to the
        // callbacks above. The code below handles only custom actions carried in an extra.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String widgetAction = "";
            // Stays -1 when the id extra is absent. If the key is present but holds no int, getInt
            // falls back to 0.
            int widgetId = -1;
            if (extras.containsKey("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION")) {
                widgetAction = String.valueOf(extras.getString("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION", ""));
            }

            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }

            // System broadcasts carry no action extra, so they stop here after super has handled
            // them.
            if (!widgetAction.isEmpty()) {

                DebugLog.loge("[" + widgetId + "]" + ": " + widgetAction);

                // The navigator owns switching between locations. The previous and next actions
                // are delegated to it with the tapped widget's id.
                if (navigator == null) {
                    navigator = new WidgetNavigator();
                }
                if (widgetAction.equals("WIDGET_NEXT")) {
                    navigator.showNext(context, widgetId);
                }
                if (widgetAction.equals("WIDGET_PREVIOUS")) {
                    navigator.showPrevious(context, widgetId);
                }
                if (widgetAction.equals("WIDGET_REFRESH")) {
                    // The widget's address id is dropped from the pending set so that a later bind
                    // without data may queue a request again. The refreshing flag is set before
                    // AppUtils.updateWidgets and the service request, so any later bind that reads
                    // WidgetStore.isRefreshing shows the spinner.
                    String key = WidgetStore.getAddressId(context, widgetId);
                    if (WidgetStore.pendingAddressIds.contains(key)) {
                        WidgetStore.pendingAddressIds.remove(key);
                    }
                    WidgetStore.setRefreshing(widgetId, key);
                    AppUtils.updateWidgets(context);
                    // A manual refresh passes only the address id and a null address. The calls in
                    // bindWeatherViews do the reverse.
                    requestWidgetRefresh(context, null, key);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Unit settings are read once per update batch, before any widget is bound. A failure for
        // one id is logged and the remaining ids still update.
        loadUnitSettings(context);
        for (int widgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, widgetId);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {

        if (navigator == null) {
            navigator = new WidgetNavigator();
        }
        preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // Uses the address at the widget's stored position. With no address, the empty layout is
        // pushed at once and no load task starts.
        Address address = navigator.resolveAddress(context, WidgetStore.getAddressPosition(context, widgetId), widgetId);
        // Each call builds a new RemoteViews and hands it to the task, so a cancelled task's views
        // are never pushed.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_kwidget);
        if (address == null) {
            appWidgetManager.updateAppWidget(widgetId, createEmptyViews(context, widgetId));
        } else {
            // The key is built from latitude and longitude. The same key drives the weather fetch
            // and the pending-set check in bindWeatherViews.
            String addId = AppUtils.toAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // Each widget keeps one load task, and a new call for it cancels the one still
            // running, so its onPostExecute is not run and that result is never bound.
            WeatherLoadTask loadTask = loadTasks.get(widgetId);
            if (loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new WeatherLoadTask(context, appWidgetManager, widgetId, remoteViews, address, addId);
            loadTasks.put(widgetId, loadTask);
            // The string argument is ignored by doInBackground; the task works only from the
            // fields passed to its constructor.
            loadTask.execute("");

        }

    }


    // update widget data and views
    private void bindWeatherViews(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews remoteViews, Address address, String addressId, WeatherEntity entity) {
        // Set only when this call queued a refresh for an address without data. It forces the
        // spinner further down.
        boolean isRefreshed = false;
        String date = DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatShortDate(context);

        // offsetNow is the device zone's current UTC offset in milliseconds: the raw offset, plus
        // the DST savings when now falls in daylight time. Example: a raw offset of 3,600,000 in
        // summer with 3,600,000 of savings gives 7,200,000.
        TimeZone tz = TimeZone.getDefault();
        int offsetNow;
        offsetNow = tz.getRawOffset();
        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
            offsetNow += tz.getDSTSavings();
        }
        DateFormats.formatNow(offsetNow, "HH:mm");
        remoteViews.setTextViewText(R.id.tv_day_widget, date);

        // set text location
        remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

        // A null entity means no weather is available for this address yet; the else branch shows
        // placeholders.
        if (entity != null) {
            // Humidity is treated as a fraction, so 0.63 is shown as "63%".
            remoteViews.setTextViewText(R.id.hudimity, Math.round(entity.getCurrently().getHumidity() * 100) + "%");
            // Precipitation unit 0 converts the intensity with toMillimeters and formats it with
            // up to six decimals, dropping trailing zeros. Any other value prints the raw
            // intensity followed by the inch label, with no space.
            if (PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0) == 0) {
                remoteViews.setTextViewText(R.id.precipitation, String.valueOf(new DecimalFormat("#.######").format(AppUtils.toMillimeters(entity.getCurrently().getPrecipIntensity())) + " " + context.getString(R.string.mm_str)));
            } else {
                remoteViews.setTextViewText(R.id.precipitation, entity.getCurrently().getPrecipIntensity() + context.getString(R.string.inch_str));
            }

            int offsetLoc = 0;

            try {
                // The entity offset is read as hours, possibly fractional. For example, 5.5
                // becomes 5.5 × 3,600,000 = 19,800,000 ms. A parse failure leaves 0, so times are
                // then formatted at UTC.
                float offsetHour = Float.parseFloat(entity.getOffset().toString());
                offsetLoc = (int) (offsetHour * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            // The current location uses the device zone; other places keep their own offset.
            if (address.isCurrentAddress && offsetLoc != offsetNow) {
                offsetLoc = offsetNow;
            }
            // The last-updated label follows the 12h or 24h setting, and uppercase turns "am" or
            // "pm" into "AM" or "PM".
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.updated_time, (UtilsLib.getDateTime(entity.getUpdatedTime(), "hh:mm a").toUpperCase()));
            } else {
                remoteViews.setTextViewText(R.id.updated_time, (UtilsLib.getDateTime(entity.getUpdatedTime(), "HH:mm").toUpperCase()));
            }
            // hourly forecast
            bindHourlyForecast(remoteViews, entity, offsetLoc);
            // Both values are hour buckets in the location offset. Example: at 14:20, a current
            // reading taken at 14:05 gives the same "yyMMdd14" and is shown directly, while one
            // taken at 13:55 counts as stale.
            String nowZone = DateFormats.formatNow(offsetLoc, "yyMMddHH");
            String currentZone = DateFormats.formatInZone(entity.getCurrently().getTime() * 1000, offsetLoc, "yyMMddHH");
            if (currentZone != null && nowZone.equals(currentZone)) {
                remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_summary_widget, AppUtils.getSummaryText(entity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(entity.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {
                    // The stored value is what the F branch shows as Fahrenheit. In the C branch
                    // it is rounded, converted with toCelsius and rounded again, so the Celsius
                    // figure comes from a whole-degree input.
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round((AppUtils.toCelsius(Math.round(entity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "\u00B0" + " C");

                    // min max
                    DataDay day = entity.getDaily().getData().get(0);
                    remoteViews.setTextViewText(R.id.min_temp, (Math.round((AppUtils.toCelsius(Math.round(day.getTemperatureMin())))) + "\u00B0C"));
                    remoteViews.setTextViewText(R.id.max_temp, (Math.round((AppUtils.toCelsius(Math.round(day.getTemperatureMax())))) + "\u00B0C"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(entity.getCurrently().getTemperature()));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "\u00B0" + " F");

                    // min max
                    DataDay day = entity.getDaily().getData().get(0);
                    remoteViews.setTextViewText(R.id.min_temp, (Math.round(day.getTemperatureMin()) + "\u00B0F"));
                    remoteViews.setTextViewText(R.id.max_temp, (Math.round(day.getTemperatureMax()) + "\u00B0F"));
                }

            } else {
                // current data is stale: use the hourly entry for the present hour, if any
                ArrayList<DataHour> hourlyData = entity.getHourly().getData();
                DataHour currentHour = null;
                // A linear scan picks the first hourly entry whose hour bucket matches now in the
                // location offset. Null entries are skipped.
                for (int i = 0; i < hourlyData.size(); i++) {
                    DataHour hour = hourlyData.get(i);
                    if (hour != null && nowZone.equals(DateFormats.formatInZone(hour.getTime() * 1000L, offsetLoc, "yyMMddHH"))) {
                        currentHour = hour;
                        break;
                    }
                }
                if (currentHour != null) {
                    remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    remoteViews.setTextViewText(R.id.tv_summary_widget, AppUtils.getSummaryText(currentHour.getSummary(), context));
                    remoteViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(currentHour.getIcon()));
                    if (temperatureUnit.equals("C")) {
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round((AppUtils.toCelsius(Math.round(currentHour.getTemperature())))));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "\u00B0" + " C");
                    } else {
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(currentHour.getTemperature()));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "\u00B0" + " F");
                    }
                }
                // 30 * 60 * 1000 = 1,800,000 ms. Data older than 30 minutes asks for a
                // refresh, also when no hourly entry for this hour was found. With no
                // match, the current fields keep whatever the layout already shows.
                if (System.currentTimeMillis() - entity.getUpdatedTime() >= (30 * 60 * 1000)) {
                    requestWidgetRefresh(context, address, null);
                }
            }
            // The UV index is set for every non-null entity, whether the current data was fresh or
            // stale.
            remoteViews.setTextViewText(R.id.uv_index, "" + entity.getCurrently().getUvIndex());
        } else {
            // pendingAddressIds keeps a second request from being queued for an address that
            // already has one. isRefreshed shows the spinner only when this call queued the
            // request.
            if (!WidgetStore.pendingAddressIds.contains(addressId)) {
                requestWidgetRefresh(context, address, null);
                isRefreshed = true;
            }
            // The placeholder text and the icon resolved for an empty code replace the current
            // fields until data arrives.
            remoteViews.setTextViewText(R.id.tv_address_widget, "--");
            remoteViews.setTextViewText(R.id.tv_summary_widget, "--");
            remoteViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(""));
            remoteViews.setTextViewText(R.id.tv_temperature_widget, "");
            remoteViews.setTextViewText(R.id.tv_temperature_type, "");

        }

        // Each action has its own PendingIntent. The action string inside them contains the widget
        // id, so they do not overwrite one another.
        PendingIntent nextPendingIntent = createActionIntent(context, widgetId, "WIDGET_NEXT");
        PendingIntent previousPendingIntent = createActionIntent(context, widgetId, "WIDGET_PREVIOUS");
        PendingIntent refreshPendingIntent = createActionIntent(context, widgetId, "WIDGET_REFRESH");

        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);

        // hide next and previous buttons
        remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
        remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);

        // show refresh animation while refreshing
        DebugLog.loge("isWidgetRefreshing: " + WidgetStore.isRefreshing(widgetId));
        // The spinner and the refresh button are mutually exclusive and follow the stored
        // refreshing flag for this widget.
        if (WidgetStore.isRefreshing(widgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // show refresh animation when there is no data
        if (isRefreshed) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // The action is set to the widget id, so each widget gets its own PendingIntent even
        // though every one uses request code 0. NEW_TASK together with CLEAR_TASK opens the
        // settings screen in a fresh task.
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.main_view, pendingIntent);

        // Update the widget
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }


    public void loadUnitSettings(Context context) {
        // Both settings are stored as strings and parsed with Boolean.parseBoolean. A missing
        // value, or anything other than "true" in any letter case, gives false and so selects 24h
        // and Celsius.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * Built for a widget that has no resolvable address. It shows the date and current time, and a
     * tap opens the settings screen with the widget id as an extra.
     */
    public RemoteViews createEmptyViews(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        String date = DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatShortDate(context);
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, date);

        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);
        return remoteViews;
    }

    private PendingIntent createActionIntent(Context context, int widgetId, String action) {
        // An explicit broadcast back to this provider. onReceive reads the widget id and action
        // from the extras. The action string only keeps PendingIntents apart: action
        // WIDGET_REFRESH for widget 12 becomes "WIDGET_REFRESH12", while the extra stays
        // "WIDGET_REFRESH".
        Intent intent = new Intent(context, KWidgetProvider.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(widgetId));
        return PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // run widget service
    public void requestWidgetRefresh(Context context, Address address, String addressId) {
        // Callers pass either an address or an address id and leave the other null. The
        // WIDGET_REFRESH extra marks the intent as a refresh for the queued service work.
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetService.enqueueWork(context, intent);
    }


    /**
     * Loads a widget's weather on a background thread, then binds it on the main thread using the
     * views and address captured at creation.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private int widgetId;
        private Address address;
        private String key;
        private Context context;
        private AppWidgetManager appWidgetManager;
        private RemoteViews views;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews remoteViews, Address address, String addId) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = widgetId;
            this.views = remoteViews;
            this.address = address;
            this.key = addId;
        }


        @Override
        protected WeatherEntity doInBackground(String... strings) {
            // Fetches the weather stored under the latitude-and-longitude key. It runs off the
            // main thread and depends on the navigator that updateWidget set up.
            return navigator.fetchWeather(context, key);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Runs on the main thread and is skipped when the task was cancelled. A null result
            // leads bindWeatherViews to show placeholders and possibly queue a refresh.
            bindWeatherViews(context, appWidgetManager, widgetId, views, address, key, weatherEntity);
        }
    }

    /**
     * Fills six fixed slots from the first six hourly entries, so the hourly list must hold at
     * least six. Times are seconds, multiplied by 1000L to get milliseconds, and formatted in the
     * offset passed in.
     */
    private void bindHourlyForecast(RemoteViews remoteViews, WeatherEntity weatherEntity, int offset) {
        int[] iconIds = new int[]{R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5, R.id.img_6};
        int[] timeIds = new int[]{R.id.time_1, R.id.time_2, R.id.time_3, R.id.time_4, R.id.time_5, R.id.time_6};
        int[] temperatureIds = new int[]{R.id.temp_1, R.id.temp_2, R.id.temp_3, R.id.temp_4, R.id.temp_5, R.id.temp_6};
        ArrayList<DataHour> dataHour = weatherEntity.getHourly().getData();
        for (int i = 0; i < iconIds.length; i++) {
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(timeIds[i], (DateFormats.formatInZone(dataHour.get(i).getTime() * 1000L, offset, "hh:mm a").toUpperCase()));
            } else {
                remoteViews.setTextViewText(timeIds[i], (DateFormats.formatInZone(dataHour.get(i).getTime() * 1000L, offset, "HH:mm").replaceAll("\\.", "").toUpperCase()));
            }

            if (temperatureUnit.equals("C")) {
                // Unlike the current temperature, hourly values are converted to Celsius without
                // rounding first, and rounding happens only once.
                remoteViews.setTextViewText(temperatureIds[i], (String.valueOf(Math.round(AppUtils.toCelsius(dataHour.get(i).getTemperature()))) + "\u00B0C"));
            } else {
                remoteViews.setTextViewText(temperatureIds[i], (String.valueOf(Math.round(dataHour.get(i).getTemperature())) + "\u00B0F"));
            }
            remoteViews.setImageViewResource(iconIds[i], AppUtils.getWeatherIconResource(dataHour.get(i).getIcon()));
        }
    }

}
