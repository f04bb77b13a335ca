/*
 * Base fragment that the app's weather screens extend. It implements the update, request and error
 * listener interfaces with empty defaults, so a subclass overrides only the callbacks it needs.
 * onCreate creates a WeatherSubscriber for the fragment and adds it to three shared listener lists
 * in AdConfig, and onDestroy removes it from the same three lists. Unit and time-format settings
 * are stored as strings in PreferenceHelper and parsed as booleans.
 */
package com.weather.forecast.radar.widget.accurate.pro.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.forecast.radar.widget.accurate.pro.MainActivity;
import com.weather.forecast.radar.widget.accurate.pro.activities.AppBaseActivity;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestCallback;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig;
import com.weather.forecast.radar.widget.accurate.pro.weather.WeatherSubscriber;
import com.weather.forecast.radar.widget.accurate.pro.weather.WeatherUpdateListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.events.data.DataErrorListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.events.lockscreen.LockScreenSwipeListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.events.request.RequestErrorListener;

public class BaseWeatherFragment extends androidx.fragment.app.Fragment implements WeatherUpdateListener, RequestCallback, Response.ErrorListener, RequestErrorListener,
        DataErrorListener, LockScreenSwipeListener {

    /**
     * Set once when the fragment object is constructed, from whatever MainActivity.getInstance()
     * returns at that moment.
     */
    public MainActivity mainActivity = MainActivity.getInstance();

    @Override
    public void onRequestResponse(RequestType requestType, String response, String key) {
    }

    public void showToast(String message) {
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }

    public boolean is12HourFormat() {
        // Boolean.parseBoolean yields true only for the text "true" in any letter case, so a
        // missing or different stored value reads as false; the other unit flags behave the same
        // way.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));

    }

    @Override
    public void onMinuteTick() {

    }

    @Override
    public Context getContext() {
        // Every getContext() call in this class and its subclasses returns
        // AppBaseActivity.getInstance() rather than the fragment's host.
        return AppBaseActivity.getInstance();
    }

    @Override
    public void onRequestError(RequestType requestType, int httpCode, String reason) {
    }

    public boolean isKmDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getContext()));

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onWeatherUpdated() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WeatherSubscriber(this);
        // register for the shared update events
        AdConfig.ActivityTracker.addListener(this);
        AdConfig.HourlyCache.addListener(this);
        AdConfig.ForecastCache.addListener(this);
    }

    @Override
    public void onDestroy() {
        // These removals mirror the three additions in onCreate, so the shared lists no longer
        // hold this fragment after it is destroyed.
        AdConfig.ActivityTracker.removeListener(this);
        AdConfig.HourlyCache.removeListener(this);
        AdConfig.ForecastCache.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDistanceUnitChanged() {

    }
}
