/*
 * Serializable bundle of display and notification switches plus integer unit codes that follow the
 * Precipitation, WindSpeed and Pressure constant order; the defaults pick mm, Mph and inHg.
 */
package com.weather.forecast.radar.widget.accurate.pro.models;

import java.io.Serializable;

public class Settings implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;

    public int precipitationUnit = 0; /*mm = 0, in = 1*/
    public int windSpeedUnit = 0; /*Mph = 0, Kmh = 1, Ms = 2, Knot = 3, Fts = 4*/
    public int pressureUnit = 1; /*mmHg = 0, inHg = 1, hPa = 2, mbar = 3*/
}
