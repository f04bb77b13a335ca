/*
 * Refreshes a weather notification when an intent carrying HOUR_OF_DAY arrives during that same
 * hour. refreshWeather picks the saved current-location address, or else the first saved place,
 * and shows a notification at once from the cached WeatherEntity for its coordinates. Only when
 * that cache is older than 15 minutes and the device is online does it ask WeatherFetcher for
 * fresh data. The response comes back through onRequestResponse, where WeatherFetchTask parses and
 * saves it off the main thread and then posts the notification again from onPostExecute. The
 * fields address, weather and formattedAddress carry state between these steps, and
 * showNotification reads whatever was stored last.
 */
package com.weather.forecast.radar.widget.accurate.pro.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.MainActivity;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.JsonParser;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.Currently;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestCallback;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.network.WeatherFetcher;

import java.lang.reflect.Type;
import java.util.List;

public class AlarmService extends IntentService implements Response.ErrorListener, RequestCallback {

    private PreferenceHelper preferences;
    /**
     * Shared with WeatherFetchTask, which reads it in the background to save the parsed entry
     * under the same coordinates; refreshWeather resets it on every run.
     */
    private Address address = new Address();
    /**
     * Entity the notification is built from: first the cached entry, then the parsed response
     * copied in by onPostExecute.
     */
    private WeatherEntity weather;
    /**
     * Kept so that a newer response can cancel a parse that is still running.
     */
    private WeatherFetchTask weatherTask;
    /**
     * Notification title and, on API 26 and up, the channel name.
     */
    private String formattedAddress;

    public AlarmService() {
        super(AlarmService.class.getSimpleName());
        preferences = new PreferenceHelper();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without an HOUR_OF_DAY extra does nothing, so only intents built by the
        // scheduling code trigger a refresh.
        if (intent != null && intent.getExtras()!= null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            final int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            // The current hour comes from formatting the clock as "HH" (00–23) and parsing it
            // back, so it can be compared directly with the 0–23 hour in the extra.
            int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinutes);

            // Only react within the scheduled hour; the schedulers set the minute (6 or more)
            if (hour == currentHour) {
                // Example: an alarm for hour 7 that arrives at 7:08 refreshes. Arriving at 8:00, it
                // is ignored.
                refreshWeather();
            }
        }
    }

    private void refreshWeather(){
        // The flag chooses between the address saved for the device location and the user's saved
        // place list.
        boolean isCurLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new TypeToken<Address>() {}.getType();

        // Cleared first so that a failed lookup cannot reuse the address from an earlier run.
        address = null;
        if (isCurLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            List<Address> addresses = Preference.getAddressList(this);
            if (addresses != null && addresses.size()!=0) {
                address = addresses.get(0);
            }
        }

        // Without any address, the weather notification, which always uses id 1100, is removed.
        if(address == null){
            NotificationManagerCompat.from(this).cancel(1100);
        }

        // An address that lacks geometry or location ends the refresh here and leaves the current
        // notification untouched.
        if (address != null && address.getGeometry()!=null && address.getGeometry().getLocation()!=null) {
            formattedAddress = address.getFormatted_address();
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            // Key used for the cached weather, for example 21.03 and 105.85 give "21.03,105.85".
            // WeatherFetchTask builds the same string when it saves, so the next lookup finds the
            // fresh entry.
            String coordinates = latitude + "," + longitude;

            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(AlarmService.this, coordinates);
            weather = weatherEntity;
            // The cached entry is shown before the age check. With no cache, weather is null and
            // showNotification posts nothing.
            showNotification();

            // Cached data younger than 15 minutes is used as is
            if (weatherEntity!=null && (System.currentTimeMillis()-weatherEntity.getUpdatedTime())< 900000L){
                // 900000 ms is 15 × 60 × 1000. An entry updated 10 minutes ago (600000 ms) ends
                // here with no network request.
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                return;
            }

            // Offline, the cached notification shown above is all the user gets.
            if (UtilsLib.isNetworkConnect(this)) {
                // NOTIFI_WEATHER tags the request so that onRequestResponse recognises the reply
                // as this service's own.
                WeatherFetcher fetcher = new WeatherFetcher(RequestType.NOTIFI_WEATHER, this);
                fetcher.fetchWeather15Min(latitude,longitude,0L);
            }
        }
    }

    /**
     * Builds and posts notification 1100 from the weather field, replacing any earlier one with
     * that id. It does nothing while weather is null.
     */
    private void showNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        if(weather!=null) {
            Currently currently = weather.getCurrently();
            // The raw temperature goes through AppUtils.toCelsius and is rounded, so 21.6 shows as
            // 22; the °F branch below uses the raw value.
            String text = Math.round(AppUtils.toCelsius(currently.getTemperature())) + "°C (" + AppUtils.getSummaryText(currently.getSummary(), this) + ")";
            // The setting is stored as a string. Boolean.parseBoolean is true only for "true" in
            // any case, so a missing or other value keeps Celsius.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                text = Math.round(currently.getTemperature()) + "°F (" + AppUtils.getSummaryText(currently.getSummary(), this) + ")";
            }

            int icon = AppUtils.getWeatherIconResource(currently.getIcon());

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builderObj = null;
            // From API 26 a notification needs a channel, so one is created with the place name
            // before the builder is used.
            if(Build.VERSION.SDK_INT >= 26) {
                String channelName = formattedAddress;
                try {
                    // Every channel except the fixed one is deleted, leaving a single weather
                    // channel. A failure here is only logged and the channel is still created
                    // below.
                    List<NotificationChannel> listChannels = nm.getNotificationChannels();

                    for (NotificationChannel channel : listChannels){
                        if(!"com.weather.forecast.radar.widget.accurate.pro_Notification_weather_1.65.247".equals(channel.getId())) {
                            nm.deleteNotificationChannel(channel.getId());
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // IMPORTANCE_LOW lets the channel show the notification without sound.
                NotificationChannel chan = new NotificationChannel("com.weather.forecast.radar.widget.accurate.pro_Notification_weather_1.65.247",
                        channelName, NotificationManager.IMPORTANCE_LOW);
                builderObj = new Notification.Builder(this, "com.weather.forecast.radar.widget.accurate.pro_Notification_weather_1.65.247");
                nm.createNotificationChannel(chan);
            }else {
                builderObj = new Notification.Builder(this);
            }
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for request code 0, so
            // tapping the notification opens MainActivity with the current extras and flags.
            nm.notify(1100, builderObj.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(formattedAddress).setContentText(text)
                    .setDefaults(Notification.DEFAULT_ALL).setSmallIcon(icon).build());
        }
    }

    @Override
    public void onRequestResponse(RequestType type, String response, String label) {
        // Responses of other request types are ignored.
        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            // A parse still running for an older response is cancelled, so the latest response is
            // the one saved and shown.
            if (weatherTask != null) {
                weatherTask.cancel(true);
                weatherTask = null;
            }
            weatherTask = new WeatherFetchTask(this, response);
            weatherTask.execute("");
        }
    }

    /**
     * Request errors are ignored, and the notification drawn from the cache stays as it was.
     */
    @Override
    public void onRequestError(RequestType type, int errorCode, String label) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Parses the response text off the main thread. The parsed entry is stamped with
     * the current time, so the 15-minute check treats it as fresh.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Separate from the service's weather field; onPostExecute copies it across on the main
         * thread.
         */
        WeatherEntity weather = null;
        String response;
        Context context;

        WeatherFetchTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A response that does not parse leaves weather null, so nothing is saved and
            // onPostExecute posts nothing.
            weather = JsonParser.fromJson(response, WeatherEntity.class);
            if (weather != null) {
                // The timestamp is the parse time, not a time from the server.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    try {
                        // Same "lat,lng" format as refreshWeather. An address without geometry
                        // throws here and the exception is caught, so the notification is still
                        // refreshed.
                        String coordinates = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(context, coordinates, weather);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // The result is not read by onPostExecute.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean is_weather) {
            // Runs on the main thread and copies the parsed entity, even when it is null, before
            // the notification is rebuilt.
            AlarmService.this.weather = weather;
            showNotification();
        }
    }

}
