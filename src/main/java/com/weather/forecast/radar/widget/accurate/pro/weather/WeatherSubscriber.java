/*
 * Bridges a periodic minute tick to a screen. Each instance registers itself with
 * AdConfig.timeTicker when it is built, and on each tick it forwards the tick to the listener
 * while that listener is still reachable.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather;

import java.lang.ref.WeakReference;

/**
 * Subscribes a listener to the minute tick of {@link AdConfig#timeTicker}; each tick calls its
 * onMinuteTick, which redraws the shown clock. The listener is held weakly, since nothing
 * unsubscribes it.
 */
public class WeatherSubscriber {
    private final WeakReference<WeatherUpdateListener> listener;

    public WeatherSubscriber(WeatherUpdateListener listener) {
        this.listener = new WeakReference<>(listener);
        // Registration is part of construction, so every new instance is one more entry in the
        // ticker.
        AdConfig.timeTicker.add(this);
    }

    /**
     * Returns false once the listener is gone, so the ticker can drop this subscription.
     */
    boolean onTimeTick() {
        WeatherUpdateListener current = listener.get();
        if (current == null) {
            return false;
        }
        current.onMinuteTick();
        return true;
    }
}
