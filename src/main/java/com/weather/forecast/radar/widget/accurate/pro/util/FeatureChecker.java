/*
 * Checks, through a held Context, whether the user allows notifications, and maps a temperature
 * index to a status bar icon for the ongoing notification; the two icon lookups are static and
 * need no instance.
 */
package com.weather.forecast.radar.widget.accurate.pro.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.weather.forecast.radar.widget.accurate.pro.R;

/**
 * Tells whether the user allows this app's notifications (the notification toggles are only
 * clickable when so), and gives the status bar icons of the ongoing notification.
 */
public class FeatureChecker {
    private final Context context;

    public FeatureChecker(Context context) {
        this.context = context;
    }

    /**
     * True when notifications from this app are enabled in the system settings.
     */
    public boolean isEnabled() {
        // Queries the system on every call with no caching, so a change the user makes in settings
        // shows at the next check.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Status bar icon for a Fahrenheit temperature. The index (0..270, negatives shifted by the
     * caller) selects the number drawn on the icon; the placeholder art has one icon for all.
     */
    public static int getFahrenheitIcon(int index) {
        // The index is never read, so any value, even one out of range, returns the same drawable.
        return R.drawable.ic_notify_temp_f;
    }

    /**
     * Status bar icon for a Celsius temperature (index 0..120, negatives shifted by the caller),
     * one icon for all as for Fahrenheit.
     */
    public static int getCelsiusIcon(int index) {
        return R.drawable.ic_notify_temp_c;
    }
}
