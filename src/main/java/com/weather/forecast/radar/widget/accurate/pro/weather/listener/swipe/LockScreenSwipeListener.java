/*
 * Three no-argument calls that mark a swipe's start, its completion and its abandonment.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather.listener.swipe;

/**
 * Stages of a swipe on the lock screen.
 */
public interface LockScreenSwipeListener {
    void onSwipeStart();

    void onSwipeEnd();

    void onSwipeCancel();
}
