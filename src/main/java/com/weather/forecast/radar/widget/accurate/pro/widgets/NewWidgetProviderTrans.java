/*
 * Drives a home-screen weather widget. onUpdate reads the unit and clock settings, then resolves
 * an address for each widget id through WidgetNavigator. It either draws the empty layout or
 * starts a WeatherLoadTask, which fetches the forecast off the main thread and paints it in
 * fillWidgetViews. Button taps return to onReceive as broadcasts built by buildActionIntent: next
 * and previous go to the navigator, and refresh flags the widget in WidgetStore and asks
 * WidgetService for new data. Per-widget address and refresh state lives in WidgetStore, while the
 * unit and format live in this instance's fields and are only current after loadSettings.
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
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.service.WidgetService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class NewWidgetProviderTrans extends AppWidgetProvider {

    private WidgetNavigator navigator;
    /**
     * These defaults hold until loadSettings runs. onUpdate calls loadSettings first, but
     * onReceive never does.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    /**
     * Holds one pending load per widget id. updateWidget cancels and replaces the entry, and
     * nothing in this class removes entries.
     */
    private Map<Integer, WeatherLoadTask> loadTasks = new HashMap<>();
    private PreferenceHelper preferences = new PreferenceHelper();


    @Override
    public void onDisabled(Context context) {
        //last widget was deleted
        try {
            // Runs when the last widget is removed. It clears all stored widget state and stops
            // the service; any failure is swallowed so super.onDisabled still runs.
            WidgetStore.clearAll(context);
            if (AppUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception e) {
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        //the first widget in this app is added
        super.onEnabled(context);
        try {
            Intent serviceIntent = new Intent(context, WidgetService.class);
            // Queues WidgetService work with no extras, unlike requestWidgetRefresh, which adds
            // the refresh flag and an address or an id.
            WidgetService.enqueueWork(context, serviceIntent);
        } catch (Exception e) {
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled; the custom action extra below is handled on top of that.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String action = extras.containsKey("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION") ? String.valueOf(extras.getString("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION", "")) : "";
            // The id is -1 when the extra is absent; otherwise it is the stored int, or 0 if the
            // stored value is not an int.
            int appWidgetId = extras.containsKey("appWidgetId") ? extras.getInt("appWidgetId", 0) : -1;
            // Intents without the custom action extra, such as the framework's own widget
            // broadcasts, stop here.
            if (!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);
                if (null == navigator) {
                    navigator = new WidgetNavigator();
                }
                if (action.equals("WIDGET_NEXT")) {
                    navigator.showNext(context, appWidgetId);
                }
                if (action.equals("WIDGET_PREVIOUS")) {
                    navigator.showPrevious(context, appWidgetId);
                }
                if (action.equals("WIDGET_REFRESH")) {

                    // The order matters. The id is taken off pendingAddressIds so a user refresh
                    // is not skipped as a duplicate. The widget is flagged as refreshing before
                    // the redraw, so the animated icon shows. Only then is the service asked to
                    // fetch, by id and with no Address object.
                    String address_id = WidgetStore.getAddressId(context, appWidgetId);
                    if (WidgetStore.pendingAddressIds.contains(address_id)) {
                        WidgetStore.pendingAddressIds.remove(address_id);
                    }
                    WidgetStore.setRefreshing(appWidgetId, address_id);
                    //update widget
                    AppUtils.updateWidgets(context);
                    requestWidgetRefresh(context, null, address_id);
                }
            }
        }
    }


    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Settings are read once for the whole batch. The async tasks read these fields later,
        // when they paint.
        loadSettings(context);
        for (final int appWidgetId : appWidgetIds) {
            // Each widget is wrapped on its own, so one failing id does not stop the rest of the
            // batch from updating.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void updateWidget(final Context context, AppWidgetManager appWidgetManager, final int appWidgetId) {

        if (null == navigator) {
            navigator = new WidgetNavigator();
        }

        preferences.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // The stored position for this widget selects which address the navigator returns; a null
        // result means there is nothing to show, so the empty layout is drawn instead.
        Address rsAddress = navigator.resolveAddress(context, WidgetStore.getAddressPosition(context, appWidgetId), appWidgetId);
        final RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_new_trans);
        if (rsAddress == null) {
            RemoteViews widgetEmptyViews = buildEmptyViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, widgetEmptyViews);
        } else {
            final Address address = rsAddress;
            // The id is built from latitude and longitude. The same id keys the fetch in
            // doInBackground and the pendingAddressIds check in fillWidgetViews.
            final String address_id = AppUtils.toAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // Only the latest task for this widget should paint. cancel(true) keeps the old
            // task's onPostExecute from running.
            WeatherLoadTask loadTask = loadTasks.get(appWidgetId);
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, updateViews, address, address_id);
            loadTasks.put(appWidgetId, loadTask);
            // The string parameter is ignored by doInBackground, which reads everything it needs
            // from the task's fields.
            loadTask.execute("");
        }
    }


    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews updateViews;
        private Address address;
        private String address_id;

        public WeatherLoadTask(final Context context, AppWidgetManager appWidgetManager, final int appWidgetId, RemoteViews updateViews, Address address, String address_id) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.updateViews = updateViews;
            this.address = address;
            this.address_id = address_id;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // navigator is non-null here because updateWidget assigns it before creating any task.
            return navigator.fetchWeather(context, address_id);
        }
        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Runs on the main thread after the fetch. A null result is passed through, and
            // fillWidgetViews handles it by drawing placeholders and requesting a refresh.
            fillWidgetViews(context, appWidgetManager, appWidgetId, updateViews, address, address_id, weatherEntity);
        }
    }

    private void fillWidgetViews(final Context context, AppWidgetManager appWidgetManager, final int appWidgetId, RemoteViews updateViews, Address address, String address_id, WeatherEntity weatherEntity){
        // Date, clock and address are written before branching on the forecast, so they appear
        // even without data. When the forecast is null, the address is later overwritten with
        // "--".
        String currentDay = DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatShortDate(context);
        boolean showButton = false;
        // The raw offset plus DST savings gives the wall-clock offset. For example, a raw
        // 3,600,000 ms with 3,600,000 ms of DST gives 7,200,000 ms.
        int timezoneOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            //daylight
            timezoneOffset = TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings();
        }

        String time24h = DateFormats.formatNow(timezoneOffset, "HH:mm");
        updateViews.setTextViewText(R.id.tv_date_time, timeFormat.equals("12h") ? DateFormats.formatNow(timezoneOffset, "hh:mm a") : time24h);
        updateViews.setTextViewText(R.id.tv_day_widget, currentDay);
        updateViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

        if (weatherEntity != null) {
            int offset = 0;
            float ioffset = 0;
            try {
                //seconds = offsetHrs*60*60
                //milliseconds = seconds*1000
                ioffset = Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000;
                // For example, an offset string of "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms. A
                // parse failure leaves offset at 0.
                offset = (int) ioffset;
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // the device time zone is used instead of the forecast's offset
            if (offset != timezoneOffset) {
                offset = timezoneOffset;
            }

            time24h = DateFormats.formatNow(offset, "HH:mm");
            if (timeFormat.equals("12h")) {
                DateFormats.formatNow(offset, "hh:mm a");
            }

            // Both stamps are formatted to the hour, so current data counts as fresh only when it
            // falls in the same clock hour as now under this offset.
            String currentTime = DateFormats.formatNow(offset, "yyMMddHH");
            String sTime = DateFormats.formatInZone(weatherEntity.getCurrently().getTime() * 1000L, offset, "yyMMddHH");

            if (sTime != null && currentTime.equals(sTime)) {
                updateViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                updateViews.setTextViewText(R.id.tv_summary_widget, AppUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                updateViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(weatherEntity.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {
                    // The inner Math.round runs before AppUtils.toCelsius and the outer one rounds
                    // its result. In Fahrenheit mode the raw value is rounded once and shown.
                    updateViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    updateViews.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    updateViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    updateViews.setTextViewText(R.id.tv_temperature_type, "O F");
                }
            } else {
                // current data is stale: look for the hourly entry of the current hour
                List<DataHour> filteredDataHourly = new ArrayList<>();
                int i = 0;
                DataHour mData = null;
                boolean found = false;
                // An empty hourly list leaves found false, so summary, icon and temperature are
                // not written in this pass.
                List<DataHour> dataHours = weatherEntity.getHourly().getData();
                // The loop stops at the first non-null entry in the current hour. If none match,
                // only date, time and address are shown.
                while (i < dataHours.size()) {
                    mData = dataHours.get(i);
                    if (mData != null) {
                        sTime = DateFormats.formatInZone(mData.getTime() * 1000L, offset, "yyMMddHH");
                        if (currentTime.equals(sTime)) {
                            found = true;
                            break;
                        }
                    }
                    i++;
                }

                if (found) {
                    updateViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    // mData is non-null here because found is set only after a null check.
                    updateViews.setTextViewText(R.id.tv_summary_widget, AppUtils.getSummaryText(mData.getSummary(), context));
                    updateViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(mData.getIcon()));
                    if (temperatureUnit.equals("C")) {
                        updateViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.toCelsius(Math.round(mData.getTemperature()))));
                        updateViews.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        updateViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(mData.getTemperature()));
                        updateViews.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                }

                // data older than 30 minutes is refreshed, whether or not an hour matched
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 1800000L) {
                    requestWidgetRefresh(context, address, null);
                }
            }

        } else {
            // pendingAddressIds holds address ids with a request in flight, so repeated redraws do
            // not queue duplicate refreshes. The spinner is forced only when a request is sent
            // now.
            if (!WidgetStore.pendingAddressIds.contains(address_id)) {
                requestWidgetRefresh(context, address, null);
                showButton = true;
            }

            updateViews.setTextViewText(R.id.tv_address_widget, "--");
            updateViews.setTextViewText(R.id.tv_summary_widget, "--");
            updateViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIconResource(""));
            updateViews.setTextViewText(R.id.tv_temperature_widget, "");
            updateViews.setTextViewText(R.id.tv_temperature_type, "");
        }

        // All three buttons share request code 0; the per-widget action built in buildActionIntent
        // keeps their PendingIntents apart.
        PendingIntent nextIntent = buildActionIntent(context, appWidgetId, "WIDGET_NEXT");
        PendingIntent previousIntent = buildActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        PendingIntent refreshIntent = buildActionIntent(context, appWidgetId, "WIDGET_REFRESH");
        updateViews.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        updateViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);

        // Next and previous are hidden regardless of state, although their click intents are still
        // attached above.
        updateViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
        updateViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
        DebugLog.loge("isWidgetRefreshing: " + WidgetStore.isRefreshing(appWidgetId));
        // The stored refreshing flag chooses between the static icon and the animation; showButton
        // below can force the animation even when the flag is off.
        if (WidgetStore.isRefreshing(appWidgetId)) {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        if (showButton) {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent settingActionIntentClick = new Intent(context, SettingActivity.class);
        // Using the widget id as the action keeps each widget's PendingIntent distinct. Extras and
        // flags do not distinguish intents, and buildEmptyViews uses the same component and
        // action, so with FLAG_UPDATE_CURRENT whichever is built last supplies the extras.
        settingActionIntentClick.setAction("" + appWidgetId);
        settingActionIntentClick.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingActionIntentClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent settingActionPClick = PendingIntent.getActivity(context,	0, settingActionIntentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.ll_widget, settingActionPClick);

        // The whole view set is pushed in one call, which replaces what the widget showed before.
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    public void loadSettings(final Context context) {
        // The settings are stored as strings. Anything other than "true" in any letter case,
        // including a missing value, selects 24h and Celsius.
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

    public RemoteViews buildEmptyViews(final Context context, final int appWidgetId) {
        // The empty layout formats the device clock through UtilsLib, not the offset-based
        // DateFormats calls used in fillWidgetViews.
        RemoteViews widgetViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        widgetViews.setTextViewText(R.id.tv_day_widget_empty, (DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatShortDate(context)));
        if (timeFormat.equals("12h"))
            widgetViews.setTextViewText(R.id.tv_time_widget_empty, (UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a")));
        else
            widgetViews.setTextViewText(R.id.tv_time_widget_empty, (UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm")));
        Intent clickIntent = new Intent(context, SettingActivity.class);
        clickIntent.setAction("" + appWidgetId);
        // This layout passes the widget id under EXTRA_APPWIDGET_ID, while the filled layout
        // passes the address text under KEY_LOCATION_WIDGET instead.
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pi = PendingIntent.getActivity(context,	0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetViews.setOnClickPendingIntent(R.id.ll_widget_empty, pi);

        return widgetViews;
    }

    private PendingIntent buildActionIntent(Context context, int appWidgetId, String action) {
        // The broadcast targets this provider, so the tap arrives in onReceive with the action and
        // widget id read from these extras.
        Intent intent = new Intent(context, NewWidgetProviderTrans.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("com.weather.forecast.radar.widget.accurate.proWIDGET_ACTION", action);
        // The action string, such as "WIDGET_NEXT" followed by the id, makes each button of each
        // widget a separate PendingIntent, so updating one does not overwrite another's extras.
        intent.setAction(action + appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * At every call site in this class, exactly one of address and address_id is non-null. The
     * refresh button sends only the id, and the fill path sends only the Address.
     */
    public void requestWidgetRefresh(Context context, Address address, final String address_id) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", address_id);
        WidgetService.enqueueWork(context, intent);
    }

}
