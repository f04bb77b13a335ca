/*
 * Finds the device location by IP in two network steps: it fetches a lookup key, stores it in
 * preferences, then sends the IP lookup with that key and hands the raw response text to the
 * callback. Each step posts a ten-second Handler timeout that cancels the step's tagged Volley
 * request and reports -101 if the step's idle flag shows no reply yet. Every failure path reports
 * the same -101 message, and loading tells callers whether work is in flight.
 */
package com.weather.forecast.radar.widget.accurate.pro.network;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;

public class LocationFetcher {
    private static int TIMEOUT_MS = 10 * 1000;
    private RequestCallback callback;
    private Handler timeoutHandler;
    /**
     * Set when the key request goes out and never cleared, so each instance asks for a key at most
     * once, even when that request failed.
     */
    private boolean apiKeyRequested = false;
    private RequestType locationType = RequestType.CURRENT_LOCATION_IP;
    private volatile boolean loading = false;
    private volatile boolean apiKeyIdle = true;
    private volatile boolean networkIdle = true;

    public LocationFetcher(RequestCallback callback) {
        this.callback = callback;
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, such as the main thread.
        timeoutHandler = new Handler();
    }

    private void requestApiKey(final Context context) {
        apiKeyRequested = true;
        apiKeyIdle = false;
        loading = true;
        HttpRequestHelper helper = new HttpRequestHelper();
        helper.sendGetRequest(WeatherUrls.buildCurrentIpUrl(), "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object response) {
                apiKeyIdle = true;
                timeoutHandler.removeCallbacks(networkTimeoutRunnable);
                timeoutHandler.removeCallbacks(apiKeyTimeoutRunnable);
                if (success) {
                    String apiKey = String.valueOf(response);
                    DebugLog.logd("apiKey: " + apiKey);
                    // A body mentioning com.android.volley or Exception is treated as an error
                    // text rather than a key and reported as -101.
                    if (!apiKey.isEmpty() && !apiKey.contains("com.android.volley") && !apiKey.contains("Exception")) {
                        // Writes only when the key changed, then calls detectLocation, which now
                        // finds a stored non-empty key and goes straight to the lookup.
                        if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        }
                        detectLocation(context);
                    } else {
                        if (callback != null) {
                            loading = false;
                            callback.onRequestError(locationType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    loading = false;
                    if (callback != null) {
                        callback.onRequestError(locationType, -101, "Detect current location failed.");
                    }
                }
            }
        });

        try {
            timeoutHandler.removeCallbacks(networkTimeoutRunnable);
            timeoutHandler.removeCallbacks(apiKeyTimeoutRunnable);
            timeoutHandler.postDelayed(apiKeyTimeoutRunnable, TIMEOUT_MS);
        } catch (Exception e) {
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void detectLocation(final Context context) {
        if (context == null) {
            return;
        }
        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // With no stored key, the first call detours through requestApiKey, which calls back here
        // on success; after that the flag blocks a second detour and the lookup is sent with
        // whatever key is stored, even an empty one.
        if (apiKey.isEmpty() && apiKeyRequested == false) {
            requestApiKey(context);
            return;
        }
        DebugLog.logd("getAddressFromNetwork");
        networkIdle = false;
        loading = true;
        HttpRequestHelper helper = new HttpRequestHelper();
        helper.sendGetRequestWithContext(context, WeatherUrls.buildIpFindUrl(apiKey), "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object response) {
                loading = false;
                networkIdle = true;
                timeoutHandler.removeCallbacks(networkTimeoutRunnable);
                timeoutHandler.removeCallbacks(apiKeyTimeoutRunnable);
                if (success) {
                    DebugLog.logd("response: " + response);
                    // Only a body containing country_code is passed on as a result, with an empty
                    // third argument; anything else is reported as -101.
                    if (response != null && !String.valueOf(response).isEmpty() && String.valueOf(response).contains("country_code")) {
                        callback.onRequestResponse(locationType, String.valueOf(response), "");
                    } else {
                        if (callback != null) {
                            callback.onRequestError(locationType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestError(locationType, -101, "Detect current location failed.");
                    }
                }

            }
        });

        try {
            timeoutHandler.removeCallbacks(networkTimeoutRunnable);
            timeoutHandler.removeCallbacks(apiKeyTimeoutRunnable);
            timeoutHandler.postDelayed(networkTimeoutRunnable, TIMEOUT_MS);
        } catch (Exception e) {
        }
    }


    /**
     * Fires ten seconds after the lookup is sent; if networkIdle is still false it cancels by the
     * GET_ADDRESS_FROM_NETWORK tag and reports -101.
     */
    Runnable networkTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (networkIdle == false) {
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                loading = false;
                if (callback != null) {
                    callback.onRequestError(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };

    /**
     * Same pattern for the key step, cancelling by REQUEST_TAG_GET_KEY; apiKeyRequested stays
     * true, so a later detectLocation skips the key step.
     */
    Runnable apiKeyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (apiKeyIdle == false) {
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                loading = false;
                if (callback != null) {
                    callback.onRequestError(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };
}
