/*
 * Holds static state for the whole process: ad views that one screen loads and others display,
 * three listener registries each tied to one settings change, and a ticker that fans out minute
 * ticks. The registries take any Object and dispatch by instanceof, so a registered object that
 * implements no matching interface is skipped. The lists hold strong references, so a registered
 * screen stays reachable until it removes itself.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.weather.forecast.radar.widget.accurate.pro.weather.events.data.DataErrorListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.events.request.RequestErrorListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.listener.lock.LockScreenEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by all screens: the ads MainActivity and RadarActivity load for other screens to
 * show, the feedback address, the three registries that tell open screens a display unit changed,
 * and the minute ticker. Registries hold any object and call only the interfaces it implements.
 */
public class AdConfig {
    /**
     * The adaptive banner MainActivity loads; home pages, the hourly forecast and the saved
     * locations screen each move it into their own container.
     */
    public static AdView mainBanner;
    /**
     * The medium rectangle MainActivity loads; shown on the pager's ad page.
     */
    public static AdView pageBanner;
    /**
     * The medium rectangle shown in the exit dialog.
     */
    public static AdView dialogBanner;
    /**
     * The radar screen's banner, replaced on every load attempt.
     */
    public static AdView radarBanner;
    public static InterstitialAd giftInterstitial;
    public static boolean lockPromptDismissed;
    public static String feedbackEmail = "feedback@weather-app.example";
    /**
     * Never null: MainActivity's TIME_TICK receiver calls it every minute.
     */
    public static final TimeTicker timeTicker = new TimeTicker();

    /**
     * Told when the temperature unit changes; calls onWeatherUpdated on each WeatherUpdateListener.
     */
    public static class ActivityTracker {
        /**
         * ArrayList allows duplicates: an object added twice is called twice per notify, and one
         * removeListener call drops only one of its entries.
         */
        private static final List<Object> listeners = new ArrayList<>();

        public static void addListener(Object listener) {
            listeners.add(listener);
        }

        public static void removeListener(Object listener) {
            listeners.remove(listener);
        }

        public static void notifyListeners() {
            // Iterating over a copy lets a callback add or remove listeners without a
            // ConcurrentModificationException; listeners added during a notify are called only
            // from the next one.
            for (Object listener : new ArrayList<>(listeners)) {
                if (listener instanceof WeatherUpdateListener) {
                    ((WeatherUpdateListener) listener).onWeatherUpdated();
                }
            }
        }
    }

    /**
     * Told when the distance unit changes; calls onDistanceUnitChanged on each
     * RequestErrorListener.
     */
    public static class HourlyCache {
        private static final List<Object> listeners = new ArrayList<>();

        public static void addListener(Object listener) {
            listeners.add(listener);
        }

        public static void removeListener(Object listener) {
            listeners.remove(listener);
        }

        public static void notifyListeners() {
            // Works on a copy for the same reason as in ActivityTracker.
            for (Object listener : new ArrayList<>(listeners)) {
                if (listener instanceof RequestErrorListener) {
                    ((RequestErrorListener) listener).onDistanceUnitChanged();
                }
            }
        }
    }

    /**
     * Told when the 12/24-hour setting changes; calls onTimeFormatChanged on each DataErrorListener
     * and updateTime on each lock-screen LockScreenEventListener.
     */
    public static class ForecastCache {
        private static final List<Object> listeners = new ArrayList<>();

        public static void addListener(Object listener) {
            listeners.add(listener);
        }

        public static void removeListener(Object listener) {
            listeners.remove(listener);
        }

        public static void notifyListeners() {
            // An object that implements both DataErrorListener and LockScreenEventListener gets
            // both calls, with onTimeFormatChanged first.
            for (Object listener : new ArrayList<>(listeners)) {
                if (listener instanceof DataErrorListener) {
                    ((DataErrorListener) listener).onTimeFormatChanged();
                }
                if (listener instanceof LockScreenEventListener) {
                    ((LockScreenEventListener) listener).updateTime();
                }
            }
        }
    }

    /**
     * Passes each minute tick to the live WeatherSubscribers and drops those whose listener is
     * gone.
     */
    public static class TimeTicker {
        private final List<WeatherSubscriber> subscribers = new ArrayList<>();

        /**
         * Package-private, so only classes in this package can subscribe. There is no remove
         * method: a subscriber leaves only by returning false from its own onTimeTick.
         */
        void add(WeatherSubscriber subscriber) {
            subscribers.add(subscriber);
        }

        public void onTimeTick() {
            // Works on a copy so that removing subscribers inside the loop is allowed.
            // remove(Object) matches by equals and drops the first match only.
            for (WeatherSubscriber subscriber : new ArrayList<>(subscribers)) {
                if (!subscriber.onTimeTick()) {
                    subscribers.remove(subscriber);
                }
            }
        }
    }
}
