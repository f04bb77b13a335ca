/*
 * Holds app-wide boolean switches, each parsed from a string literal into a static constant;
 * MyLocationActivity shows its banner only when NETWORK_CHECK_ENABLED is true.
 */
package com.weather.forecast.radar.widget.accurate.pro;

public final class AppFlags {

    public static final boolean TEST_ADS_ENABLED = Boolean.parseBoolean("false");
    public static final boolean IS_PRO = Boolean.parseBoolean("false");

    public static final boolean NETWORK_CHECK_ENABLED = Boolean.parseBoolean("true");

    public static final boolean adsRemoved = Boolean.parseBoolean("false");

}
