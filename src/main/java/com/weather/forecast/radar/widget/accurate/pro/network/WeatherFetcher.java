/*
 * Requests forecast data for a coordinate and passes the raw response text to a RequestCallback,
 * with separate current and hourly paths told apart by the RequestType sent with each result. The
 * fetch methods skip the request when the last update is newer than 15 or 30 minutes, reporting
 * -101 instead. Each path sends a tagged Volley request, arms a ten-second Handler timeout that
 * cancels by that tag, and accepts only bodies containing both timezone and hourly.
 */
package com.weather.forecast.radar.widget.accurate.pro.network;

import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;

public class WeatherFetcher {
    private RequestCallback listener;
    private Handler timeoutHandler;
    private Handler hourlyTimeoutHandler;
    /**
     * Type reported with current results; the two-argument constructor can replace it, which also
     * changes the request tag built from it.
     */
    private RequestType currentType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyType = RequestType.WEATHER_REQUEST_HOURLY;
    private boolean isRequesting = false;
    private boolean isRequestingHourly = false;
    /**
     * Returned unchanged as the third argument of current results; hourly results carry the period
     * there instead.
     */
    private String extraParam = "";
    /**
     * The tags of the last requests sent. The queue cancels by the tag object itself, so the
     * timeouts cancel with these.
     */
    private String requestTag;
    private String hourlyTag;


    public WeatherFetcher(RequestCallback listener) {
        this.listener = listener;
    }

    public WeatherFetcher(RequestType type, RequestCallback listener) {
        this.listener = listener;
        this.currentType = type;
    }


    public void fetchWeather30Min(double lat, double lng, long timeLast) {
        //in case return when request lower 30 minutes
        if (timeLast > 0 && System.currentTimeMillis() - timeLast < 30 * DateUtils.MINUTE_IN_MILLIS) {
            Log.e(WeatherFetcher.class.getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: " + "\nCurrent Time: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + UtilsLib.getDateTime(timeLast, "HH:mm:ss"));

            if (listener != null) {
                listener.onRequestError(currentType, -101, "");
            }
            return;
        }

        requestWeather(lat, lng);
    }

    public void setExtraParam(String param) {
        this.extraParam = param;
    }

    public void fetchWeather15Min(double lat, double lng, long timeLast) {
        DebugLog.loge("getWeatherData");

        //in case return when request lower 15 minutes
        if (timeLast > 0 && System.currentTimeMillis() - timeLast < 15 * DateUtils.MINUTE_IN_MILLIS) {
            Log.d(WeatherFetcher.class.getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: " + "\nCurrent Time: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + UtilsLib.getDateTime(timeLast, "HH:mm:ss"));

            if (listener != null) {
                listener.onRequestError(currentType, -101, "");
            }
            return;
        }

        requestWeather(lat, lng);
    }

    /**
     * The current-path timeout acts only while this flag is true; the response callback clears it.
     */
    public void setRequesting(boolean requesting) {
        this.isRequesting = requesting;
    }

    private void requestWeather(double lat, double lng) {
        /*in case that is requesting*/
        if (isRequestingHourly) {
            if (listener != null) {
                listener.onRequestError(currentType, -101, "");
            }
            return;
        }

        isRequestingHourly = false;

        /*request*/
        HttpRequestHelper helper = new HttpRequestHelper();
        // Rebuilt on each call and overwriting requestTag, so the timeout cancels with the tag
        // object of the latest request sent.
        requestTag = "GET_WEATHER_DATA" + currentType.toString();
        helper.sendGetRequest(WeatherUrls.buildForecastUrl(lat, lng), requestTag, true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object response) {
                isRequesting = false;
                if (success) {
                    String res = String.valueOf(response);
                    // String.valueOf turns a null response into the text "null", which fails the
                    // timezone check and falls through to the -101 report below.
                    if (res != null && !res.isEmpty() && res.contains("timezone") && res.contains("hourly")) {
                        if (listener != null)
                            listener.onRequestResponse(currentType, res, extraParam);
                        return;
                    }
                }

                if (listener != null) {
                    listener.onRequestError(currentType, -101, "");
                }
            }
        });

        // Created on first use, so the Handler binds to the Looper of the thread that first calls
        // requestWeather.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // Removing the pending timeout first lets a repeat request restart the ten-second window
        // instead of leaving an earlier timeout to fire.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, 10 * 1000);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRequesting) {
                DebugLog.loge("Cancel get weather data");
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
                if (listener != null) {
                    listener.onRequestError(currentType, -101, "");
                }
            }
        }
    };

    /**
     * period goes into the hourly URL and comes back, as text, as the third argument of a
     * successful result; a call while one is pending is refused with -101.
     */
    public void requestHourlyWeather(double lat, double lng, long period) {

        /*in case that is requesting*/
        if (isRequestingHourly) {
            if (listener != null) {
                listener.onRequestError(hourlyType, -101, "");
            }
            return;
        }

        // Set before sending so a call arriving before the reply is refused above; the response
        // callback and the hourly timeout both clear it.
        isRequestingHourly = true;

        /*request*/
        HttpRequestHelper helper = new HttpRequestHelper();
        hourlyTag = "GET_WEATHER_DATA" + hourlyType.toString();
        helper.sendGetRequest(WeatherUrls.buildForecastTimeUrl(lat, lng, period), hourlyTag, true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object response) {
                isRequestingHourly = false;
                if (success) {
                    String responseString = String.valueOf(response);
                    if (responseString != null && !responseString.isEmpty() && responseString.contains("timezone") && responseString.contains("hourly")) {
                        if (listener != null)
                            listener.onRequestResponse(hourlyType, responseString, String.valueOf(period));
                        return;
                    }
                }
                if (listener != null) {
                    listener.onRequestError(hourlyType, -101, "");
                }
            }
        });

        if (hourlyTimeoutHandler == null) {
            hourlyTimeoutHandler = new Handler();
        }
        // Uses its own Handler and Runnable, so arming this timeout leaves the current path's
        // timeout in place.
        hourlyTimeoutHandler.removeCallbacks(hourlyTimeoutRunnable);
        hourlyTimeoutHandler.postDelayed(hourlyTimeoutRunnable, 10 * 1000);
    }

    Runnable hourlyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports -101 only while the hourly request is still pending. The cancelled request
            // never calls back, so the flag is cleared here for the next request.
            if (isRequestingHourly) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll(hourlyTag);
                isRequestingHourly = false;
                if (listener != null) {
                    listener.onRequestError(hourlyType, -101, "");
                }
            }
        }
    };
}
