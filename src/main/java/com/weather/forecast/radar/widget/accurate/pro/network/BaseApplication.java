/*
 * Application object that runs shared setup on start, re-registers the clock widget and owns one
 * lazily built Volley request queue. Other classes reach it through the static getInstance and
 * queue requests by tag; LocationFetcher and WeatherFetcher later pass those tags to cancelAll
 * when their timeouts fire. A static active flag is toggled by activate and deactivate and read
 * through isActive.
 */
package com.weather.forecast.radar.widget.accurate.pro.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.weather.forecast.radar.widget.accurate.pro.widgets.WidgetStore;

import base.app.AdsGate;
import base.app.AppInitializer;

public class BaseApplication extends AdsGate {
    public static final String TAG = BaseApplication.class.getSimpleName();
    private static boolean active = true;
    private static BaseApplication instance;
    private RequestQueue requestQueue;

    public static void deactivate() {
        active = false;
    }

    public static void activate() {
        active = true;
    }

    public static synchronized BaseApplication getInstance() {
        // Returns the object stored by onCreate; if none has been stored yet, a new instance is
        // constructed here instead.
        if (instance == null) instance = new BaseApplication();
        return instance;
    }

    public static boolean isActive() {
        return active;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The system property "weather.server" (e.g. http://127.0.0.1:PORT) replaces the proxy
            // and IP-lookup hosts; unset, requests go to the hosts WeatherUrls names.
            String server = System.getProperty("weather.server");
            requestQueue = server == null ? Volley.newRequestQueue(getApplicationContext())
                    : Volley.newRequestQueue(getApplicationContext(), new HurlStack(url -> url.replaceFirst(
                    "^https://(api\\.weather-proxy\\.example|ipfind\\.co)", server)));
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppInitializer.initialize(this);

        try {
            // Each step has its own try, so an exception from unregisterClock still lets
            // registerClock run.
            WidgetStore.unregisterClock(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WidgetStore.registerClock(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        /**
         * release used memory
         */
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // TextUtils.isEmpty covers both null and "", so any untagged request gets TAG and can be
        // cancelled together by that name.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
