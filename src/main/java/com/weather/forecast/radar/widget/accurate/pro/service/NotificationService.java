/*
 * Keeps an ongoing weather notification for one address. Each intent runs
 * updateWeatherNotification, which picks the current-location address or the first saved one and
 * cancels notification 1122 when there is none. Otherwise it loads the forecast cached under
 * "lat,lng" in a CachedWeatherTask, which displays it. Replies tagged NOTIFI_TEMP_WEATHER reach
 * onRequestResponse, whose WeatherUpdateTask parses the JSON, displays it and saves it under the
 * same key. Both tasks hand data to showNotification through the shared cachedWeather field, which
 * is why each sets that field before calling it.
 */
package com.weather.forecast.radar.widget.accurate.pro.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.MainActivity;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.Currently;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestCallback;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.JsonParser;
import com.weather.forecast.radar.widget.accurate.pro.util.FeatureChecker;

import java.lang.reflect.Type;
import java.util.List;

public class NotificationService extends IntentService implements Response.ErrorListener,
        RequestCallback {

    /**
     * Set by updateWeatherNotification and later read by WeatherUpdateTask to build the save key
     * and the address text.
     */
    private Address address = new Address();
    /**
     * Serves both as the address line in the notification and as the channel name.
     */
    private String addressName;
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Only the latest parse task is kept, because a new reply cancels the previous one.
     */
    private WeatherUpdateTask weatherTask;
    /**
     * Shared input of showNotification, written from background threads by both tasks.
     */
    private WeatherEntity cachedWeather;

    public NotificationService() {
        super("NotificationService");
    }

    /**
     * Reads the stored forecast off the main thread and, if one exists, shows it in onPostExecute.
     * The lat and lng arguments are not kept.
     */
    private class CachedWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String cacheKey;

        public CachedWeatherTask(Context context, String saveKey, double lat, double lng) {
            this.context = context;
            this.cacheKey = saveKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... weather) {
            cachedWeather = ApplicationModules.getInstance().getWeatherData(context, cacheKey);
            return cachedWeather;
        }

        @Override
        protected void onPostExecute(WeatherEntity weather) {
            Log.d("NotificationService", "onPostExecute ");
            if (weather != null) {
                Log.d("NotificationService", "onPostExecute2");
                try {
                    showNotification();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long curTime = System.currentTimeMillis();
                // A record younger than 900000 ms is only logged as in use. Older records are
                // shown the same way, and no refresh is started here.
                if (curTime - weather.getUpdatedTime() < 900000L) {
                    DebugLog.loge("\n" + UtilsLib.getDateTime(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss")
                            + " Use data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                }
            }
        }
    }

    /**
     * KEY_CURRENT_LOCATION decides the source: either the address object saved under
     * KEY_OBJECT_ADDRESS or the first entry of the saved list.
     */
    public void updateWeatherNotification() {
        boolean getCurrentLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Reset to null, so a failed lookup cancels the notification instead of reusing the
        // previous address.
        address = null;

        Type type =  new TypeToken<Address>(){}.getType();
        if (getCurrentLocation) {
            address = (Address)PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        }else {
            List<Address> listAddress = Preference.getAddressList(this);
            if (listAddress != null && listAddress.size() > 0) {
                address = listAddress.get(0);
            }
        }

        // Can not get address
        if (address == null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(1122);
        }

        // An address without geometry or location neither cancels the notification nor loads
        // anything, so an existing notification stays.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            addressName = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();

            synchronized (this) {
                // Same "lat,lng" key the saves use, e.g. "21.03,105.85".
                String saveKey = lat + "," + lng;
                CachedWeatherTask cachedTask = new CachedWeatherTask(this, saveKey, lat, lng);
                cachedTask.execute("");
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("NotificationService", "onCreate");
    }

    /**
     * Runs on the IntentService worker thread; the intent's contents are not read.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("NotificationService", "onHandleIntent");
        updateWeatherNotification();
    }

    /**
     * Parses a reply off the main thread, shows it, then stamps and saves it; onPostExecute does
     * nothing.
     */
    private class WeatherUpdateTask extends AsyncTask<String, Void, Boolean> {
        private String json;
        private Context context;
        private WeatherEntity weather = null;

        WeatherUpdateTask(Context context, String json) {
            this.json = json;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... weather) {
            this.weather = JsonParser.fromJson(json, WeatherEntity.class);
            // showNotification reads cachedWeather, so the fresh data goes there first.
            cachedWeather = this.weather;
            Log.d("NotificationService", "doInBackground " + this.weather);
            try {
                // The notification is built from the parsed data before the timestamp and address
                // are set; a null parse makes showNotification return early.
                showNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.weather != null) {
                this.weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    this.weather.setAddressFormatted(address.getFormatted_address());
                    try {
                        // This key matches the one CachedWeatherTask reads, so the next intent
                        // finds this record.
                        final String saveKey = address.getGeometry().getLocation().getLat()
                                + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(context, saveKey, this.weather);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Always true, and the result is not used.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    /**
     * The value is stored as a string, so only the text "true" in any case turns on 12-hour time;
     * any other text or null reads as false.
     */
    public boolean isTimeFormat12h() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    /**
     * Builds and posts notification 1122 from cachedWeather, or cancels it when
     * KEY_NOTIFICATION_ONGOING is off. It returns without a change when no forecast is cached.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        if(!preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)){
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(1122);
            return;
        }
        if (cachedWeather == null) {
            return;
        }
        Currently currently = cachedWeather.getCurrently();
        int newTemp;
        String temperature;
        // The unit also comes from a string preference, parsed the same way as the time format.
        boolean isFahrenheit = Boolean.parseBoolean(
                PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
        if (isFahrenheit) {
            newTemp = (int) Math.round(currently.getTemperature());
            temperature = newTemp + "°F (" + AppUtils.getSummaryText(currently.getSummary(), this) + ")";
            // The text keeps the signed value, but for -130 to -1 °F the icon number becomes 140
            // minus it, e.g. -5 gives 145; other readings stay unchanged.
            if (-130 <= newTemp && newTemp <= -1) {
                newTemp = 140 - newTemp;
            }
        } else {
            newTemp = (int) Math.round(AppUtils.toCelsius(currently.getTemperature()));
            temperature = newTemp + "°C (" + AppUtils.getSummaryText(currently.getSummary(), this) + ")";
            // Same remap with 60 for -60 to -1 °C: -3 gives 63.
            if (-60 <= newTemp && newTemp <= -1) {
                newTemp = 60 - newTemp;
            }
        }

        RemoteViews mRemoteView = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with the same intent each time, so every post resolves to the same
        // PendingIntent for MainActivity.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationManager mNotificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId;
        String channelName = addressName;
        Notification.Builder builder;
        // From API 26 a channel is required. This one is created with low importance and named
        // after the current address.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "com.weather.forecast.radar.widget.accurate.pro_Notification_weather_1.65.247";
            Log.d("ChannelID", channelId);

            List<NotificationChannel> notificationChannelList = null;
            try {
                notificationChannelList = mNotificationManager.getNotificationChannels();
                // Remove channels left over from other versions
                for(NotificationChannel channel : notificationChannelList) {
                    if(!channelId.equals(channel.getId())) {
                        mNotificationManager.deleteNotificationChannel(channel.getId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Creating a channel whose id already exists updates its name, so the channel label
            // follows addressName.
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            builder = new Notification.Builder(this, channelId);
            mNotificationManager.createNotificationChannel(mChannel);

        } else {
            builder = new Notification.Builder(this);
        }

        if (isFahrenheit) {
            // The small status-bar icon is picked from the remapped newTemp, not from the signed
            // value shown in the text.
            builder.setSmallIcon(FeatureChecker.getFahrenheitIcon(newTemp));
        } else {
            builder.setSmallIcon(FeatureChecker.getCelsiusIcon(newTemp));
        }

        String currentTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
        // The clock text follows the 12-hour preference, e.g. 14:05 or 02:05 PM.
        String timeText = isTimeFormat12h()
                ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a")
                : currentTime;

        mRemoteView.setTextViewText(R.id.tv_temperature_second, temperature);
        mRemoteView.setTextViewText(R.id.tv_address_second, addressName);
        mRemoteView.setImageViewResource(R.id.iv_large_weather, AppUtils.getWeatherIconResource(currently.getIcon()));
        mRemoteView.setImageViewResource(R.id.iv_small_weather, AppUtils.getWeatherIconResource(currently.getIcon()));
        mRemoteView.setTextViewText(R.id.tv_time_system, timeText);

        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);
        builder.setContent(mRemoteView);
        builder.setOngoing(true);

        Notification mNotification = builder.build();
        // FLAG_NO_CLEAR keeps a clear-all action from removing the notification.
        mNotification.flags = Notification.FLAG_NO_CLEAR;

        // The fixed id 1122 makes each post replace the previous notification, and the cancel
        // calls use the same id.
        mNotificationManager.notify(1122, mNotification);
    }

    /**
     * Handles only NOTIFI_TEMP_WEATHER replies; a pending parse task is cancelled so that the
     * newest reply wins.
     */
    @Override
    public void onRequestResponse(RequestType type, String response, String cityName) {
        if (type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
                weatherTask = null;
            }
            weatherTask = new WeatherUpdateTask(NotificationService.this, response);
            weatherTask.execute("");
        }
    }

    /**
     * Errors leave the current notification as it is.
     */
    @Override
    public void onRequestError(RequestType type, int code, String errorMessage) {
    }
}
