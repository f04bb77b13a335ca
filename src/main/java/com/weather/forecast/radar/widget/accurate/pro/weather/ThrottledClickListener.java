/*
 * Gates clicks by time: onClick reads the clock since boot and passes at most one click per second
 * on to the subclass's onThrottledClick.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks coming within a second of the last one passed on, so a double
 * tap opens a screen only once.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 1000;
    /**
     * Starts at 0, and the clock since boot is always past that, so the very first click goes
     * through.
     */
    private long nextAllowedTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now < nextAllowedTime) {
            return;
        }
        // Only a click that is passed on moves the window: taps at 0, 0.3, 0.6, 0.9 and 1.2 s let
        // through only the taps at 0 s and 1.2 s.
        nextAllowedTime = now + MIN_INTERVAL_MS;
        onThrottledClick(v);
    }

    public abstract void onThrottledClick(View v);
}
