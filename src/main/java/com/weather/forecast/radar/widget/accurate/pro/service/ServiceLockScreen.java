/*
 * Keeps a runtime screen-off receiver registered for as long as the service runs.
 */
package com.weather.forecast.radar.widget.accurate.pro.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock screen is switched on. The system sends the screen-off broadcast only to
 * receivers registered at run time, so this service registers one and, each time the screen goes
 * off, starts LockScreen, which shows the overlay and closes itself.
 */
public class ServiceLockScreen extends Service {

    /**
     * Held in a field so that onDestroy unregisters the same instance onCreate registered.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every screen-off. If LockScreen is still running, the start is delivered to
            // that same instance.
            startService(new Intent(context, LockScreen.class));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        // Must pair with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
