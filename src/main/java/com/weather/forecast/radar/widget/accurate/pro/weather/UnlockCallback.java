/*
 * Pairs the two calls that the lock screen answers for its unlock bar: one ends the screen, the
 * other concerns the pager's touch handling.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather;

/**
 * The lock screen's side of the unlock bar: close on unlock, and keep the pager out of the
 * bar's drag.
 */
public interface UnlockCallback {
    void closeLockScreen();

    void disallowPagerIntercept();
}
