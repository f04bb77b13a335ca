/*
 * Finds the device location once for each enqueued work item and saves it as the current-location
 * address. onHandleWork connects a Google Play services client, onConnected asks for a single
 * high-accuracy fix, and onLocationChanged stores it in lastLocation and starts
 * FetchAddressIntentService with a GeocodeReceiver. GeocodeResultTask then either saves the text
 * it gets back or falls back to a web geocode request, whose reply AddressParseTask parses and
 * saves. After a save, and on several failure paths, the action
 * "com.droidteam.weather.location.service" is broadcast; a save also refreshes widgets and, when
 * enabled, schedules the notification alarm. The state shared across these callbacks is apiClient,
 * lastLocation and pendingAddressFetch.
 */
package com.weather.forecast.radar.widget.accurate.pro.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.PlaceStore;
import com.weather.forecast.radar.widget.accurate.pro.models.GeoPlace;
import com.weather.forecast.radar.widget.accurate.pro.models.address.AddressLocation;
import com.weather.forecast.radar.widget.accurate.pro.models.address.Components;
import com.weather.forecast.radar.widget.accurate.pro.models.address.CurrentLocation;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Geometry;
import com.weather.forecast.radar.widget.accurate.pro.network.HttpRequestHelper;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestCallback;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.network.WeatherUrls;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocationService extends JobIntentService implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationSource.OnLocationChangedListener, LocationListener, RequestCallback, Response.ErrorListener {

    /**
     * Stays null when Play services are unavailable, and connectApi then does nothing.
     */
    private GoogleApiClient apiClient;
    /**
     * Latest fix, written only in onLocationChanged and read by the address lookup and both tasks.
     */
    protected Location lastLocation;
    /**
     * True from the start of an address lookup until its result arrives, so a reconnect in
     * onConnected starts the lookup again.
     */
    protected boolean pendingAddressFetch = false;
    /**
     * Created in onCreate with a Handler on that thread's looper, so geocode results arrive there.
     */
    private GeocodeReceiver resultReceiver;
    private PreferenceHelper preferences = new PreferenceHelper();
    private Context appContext;
    private AddressParseTask addressTask;
    private GeocodeResultTask resultTask;

    /**
     * Disconnects first, so each call starts a fresh connection and a fresh onConnected. It also
     * builds the client late if onCreate could not.
     */
    private void connectApi() {
        disconnectApi();
        if (apiClient == null) {
            buildApiClient();
        }

        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void disconnectApi() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * On a location-provider change, an enabled GPS triggers a new fix; otherwise the last known
     * fix, if any, is geocoded again.
     */
    BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                connectApi();
            } else {
                fetchAddressIfLocated();
            }
        }
    };

    private void fetchAddressIfLocated() {
        if (lastLocation != null){
            startAddressLookup();
        }
    }

    /**
     * Starts NotificationService now and every 30 minutes after. Request code 0 with
     * FLAG_CANCEL_CURRENT replaces the earlier PendingIntent, so repeated calls keep a single
     * alarm.
     */
    private void scheduleNotifications() {
        Intent intent = new Intent(this, NotificationService.class);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Ask the Alarm Manager to start the notification service every 30 minutes
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pi);
        // Runs the service once right away instead of waiting for the alarm.
        startService(new Intent(this, NotificationService.class));
    }

    /**
     * The broadcast has no extras. The same action is sent after a successful save.
     */
    private void broadcastLocationUpdate() {
        Intent local = new Intent("com.droidteam.weather.location.service");
        this.sendBroadcast(local);
    }

    /**
     * The client is built only when Play services report SUCCESS; any exception sends the
     * location-service broadcast instead.
     */
    protected synchronized void buildApiClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS) {
                this.apiClient = new GoogleApiClient.Builder(appContext)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API).build();
            }
        } catch (Exception e) {
            Intent local = new Intent("com.droidteam.weather.location.service");
            this.sendBroadcast(local);
        }
    }

    public void refreshNotification() {
        AppUtils.updateWidgets(this);
        // The notification alarm is scheduled only while the ongoing-notification setting is on;
        // widgets are refreshed either way.
        if (preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            scheduleNotifications();
        }
    }

    public void startAddressLookup() {
        // Marked pending before the service starts, so onConnected repeats the lookup if a
        // reconnect happens before the result arrives.
        pendingAddressFetch = true;
        startFetchService();
    }

    public boolean isGpsEnabled() {
        try {
            LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            // Any exception, such as a missing LocationManager, counts as GPS off.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    protected void startFetchService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            // The receiver and the last fix travel as extras under the keys that
            // FetchAddressIntentService reads.
            intent.putExtra("com.weather.forecast.radar.widget.accurate.pro.RECEIVER", resultReceiver);
            intent.putExtra("com.weather.forecast.radar.widget.accurate.pro.LOCATION_DATA_EXTRA", lastLocation);
            appContext.startService(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (appContext == null) return;
        try {
            // Either the fine or the coarse permission is enough. Without both, no fix is
            // requested, but a pending lookup still restarts below.
            if (hasLocationPermission(appContext)) {
                // High accuracy, with a 10 s interval and a 1 s fastest interval. setNumUpdates(1)
                // ends the request after the first fix, so each connection produces at most one
                // onLocationChanged.
                LocationRequest request = LocationRequest.create();
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                request.setInterval(10000L);
                request.setFastestInterval(1000L);
                request.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, LocationService.this);
            } else {
                DebugLog.loge("Location permission not granted");
            }

            if (pendingAddressFetch) {
                startAddressLookup();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection still sends the broadcast, so listeners are notified without any new
        // address.
        disconnectApi();
        Intent local = new Intent("com.droidteam.weather.location.service");
        this.sendBroadcast(local);
    }

    @Override
    public void onConnectionSuspended(int i) {
        apiClient.connect();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext must be set before buildApiClient, which passes it to the Play services
        // availability check and the builder.
        appContext = this;
        resultReceiver = new GeocodeReceiver(new Handler());
        buildApiClient();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(gpsReceiver);
        disconnectApi();
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        broadcastLocationUpdate();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Null fixes are ignored and keep the previous lastLocation.
            lastLocation = location;
            startAddressLookup();
        }
    }

    public static void launchService(Context context, Intent intent) {
        try {
            // Every enqueueWork call for this class must pass the same job id. Failures are only
            // printed.
            JobIntentService.enqueueWork(context, LocationService.class, 104654, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The intent's contents are not read. The work only starts a connection, and the results
        // arrive later through callbacks.
        connectApi();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int hasFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return hasFine == PackageManager.PERMISSION_GRANTED ||
                hasCoarse == PackageManager.PERMISSION_GRANTED;
    }

    class GeocodeReceiver extends ResultReceiver {

        public GeocodeReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A task still running for an earlier result is cancelled, so the newest result wins.
            if (resultTask != null) {
                resultTask.cancel(true);
                resultTask = null;
            }
            resultTask = new GeocodeResultTask(resultCode, resultData);
            resultTask.execute("");
        }
    }

    private class GeocodeResultTask extends AsyncTask<String, Void, Boolean> {
        int resultCode;
        Bundle resultData;

        GeocodeResultTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Cleared whatever the outcome, so a later onConnected does not start this lookup
            // again.
            pendingAddressFetch = false;
            String addressOutput = resultData.getString("com.weather.forecast.radar.widget.accurate.pro.RESULT_DATA_KEY");

            if (lastLocation != null) {
                // Handle success or failure in getting an address.
                if (resultCode == 0) {
                    if (addressOutput == null || addressOutput.isEmpty()) {
                        requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    } else {
                        Address address = new Address();
                        address.setFormatted_address(addressOutput);
                        // The saved geometry comes from lastLocation, not from the geocoder.
                        address.setGeometry(new Geometry(new com.weather.forecast.radar.widget.accurate.pro.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);
                        // Marks the current-location weather as needing an update.
                        PreferenceHelper.saveKeyWeatherDataCurAllChange(appContext, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                        Intent local = new Intent("com.droidteam.weather.location.service");
                        sendBroadcast(local);
                        refreshNotification();
                    }
                } else {
                    // Code 1 means neither the Geocoder nor the stored place had an address, so
                    // the web geocode is tried.
                    DebugLog.loge("ERROR: " + addressOutput);
                    requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean is_weather) {
        }
    }

    private void requestAddress(double latitude, double longitude) {
        try {
            // Offline, no request is sent, so neither onRequestResponse nor onRequestError runs.
            if (UtilsLib.isNetworkConnect(this)) {
                HttpRequestHelper helper = new HttpRequestHelper();
                String url = WeatherUrls.buildGeocodeLatLngUrl(latitude, longitude);
                // RequestType.ADDRESS_DETAILS routes the reply and any error back to
                // onRequestResponse and onRequestError.
                helper.sendGetRequestWithCallback(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestResponse(RequestType type, String response, String label) {
        // Replies of other types, and empty replies, are ignored.
        if (type == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            // A parse still running for an earlier reply is cancelled, so the latest reply is the
            // one saved.
            if (addressTask != null) {
                addressTask.cancel(true);
                addressTask = null;
            }
            addressTask = new AddressParseTask(this, response);
            addressTask.execute("");
        }
    }

    @Override
    public void onRequestError(RequestType type, int errorCode, String label) {
        // Only geocode errors send the broadcast.
        if (type == RequestType.ADDRESS_DETAILS) {
            broadcastLocationUpdate();
        }
    }

    private class AddressParseTask extends AsyncTask<String, Void, Boolean> {
        private String responseJson;
        private Context context;

        AddressParseTask(Context context, String json) {
            this.responseJson = json;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            CurrentLocation location = parseCurrentLocation(responseJson);
            // Only the first result is used. No results, or a reply that does not parse, ends with
            // the broadcast and false.
            if (location != null && !location.getResults().isEmpty()) {
                try {
                    String formattedAddress = location.getResults().get(0).getFormatted_address();
                    String shortAddress = formatAddress(location.getResults().get(0));
                    // When the flag is false, the region-and-country text from formatAddress
                    // replaces the full formatted address.
                    if (!AppUtils.isShortAddressEnabled(context)) {
                        formattedAddress = shortAddress;
                    }
                    Address address = new Address();
                    Geometry geometry = new Geometry(new com.weather.forecast.radar.widget.accurate.pro.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    address.setFormatted_address(formattedAddress);
                    address.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                    Intent local = new Intent("com.droidteam.weather.location.service");
                    sendBroadcast(local);
                    refreshNotification();
                    AppUtils.updateWidgets(context);
                    DecimalFormat decimalFormat = new DecimalFormat("#.####");

                    GeoPlace place = new GeoPlace();
                    place.latitude = decimalFormat.format(lastLocation.getLatitude());
                    place.longitude = decimalFormat.format(lastLocation.getLongitude());
                    // May hold the short text, depending on the flag above.
                    place.full_address_name = formattedAddress;
                    place.short_address_name = shortAddress;
                    PlaceStore.savePlace(context, place);
                } catch (Exception e) {
                }
                return true;
            } else {
                Intent local = new Intent("com.droidteam.weather.location.service");
                sendBroadcast(local);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean is_weather) {
        }
    }

    /**
     * Joins the region (administrative_area_level_1) and the country in component order, so
     * components R and C give "R, C", and a country alone gives ", C".
     */
    private String formatAddress(AddressLocation addressLocation) {
        if (addressLocation == null) {
            return "";
        }
        try {
            StringBuilder builder = new StringBuilder();
            ArrayList<Components> addressComponents = addressLocation.address_components;
            for (int i = 0; i < addressComponents.size(); i++) {
                if (addressComponents.get(i).types.contains("administrative_area_level_1")) {
                    builder.append(addressComponents.get(i).long_name);
                }
                if (addressComponents.get(i).types.contains("country")) {
                    builder.append(", ");
                    builder.append(addressComponents.get(i).long_name);
                }
            }
            // An empty string comes back when neither component type is present.
            return builder.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Reached only when reading the components throws.
        return addressLocation.getFormatted_address();
    }

    private CurrentLocation parseCurrentLocation(String json) {
        try {
            Gson gson = new Gson();
            // Parsed first into a JsonObject and then mapped to CurrentLocation. Malformed JSON
            // returns null from the catch below.
            JsonObject object = gson.fromJson(json, JsonObject.class);
            return gson.fromJson(object, new TypeToken<CurrentLocation>() {}.getType());
        } catch (Exception e) {
        }
        return null;
    }
}
