/*
 * Single-method callback that carries the new lock state together with the name of the control
 * that changed it.
 */
package com.weather.forecast.radar.widget.accurate.pro.weather;

/**
 * Told when the lock screen is switched on or off; source names the control that switched it.
 */
public interface LockScreenChangeListener {
    void setLockIcon(boolean locked, String source);
}
