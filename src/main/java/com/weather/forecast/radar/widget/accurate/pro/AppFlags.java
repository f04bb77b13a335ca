package com.weather.forecast.radar.widget.accurate.pro;

public final class AppFlags {

    public static final boolean FLAG_A = Boolean.parseBoolean("false");
    public static final boolean FLAG_B = Boolean.parseBoolean("false");

    /**
     * When false, MyLocationActivity never loads its banner ad.
     */
    public static final boolean NETWORK_CHECK_ENABLED = Boolean.parseBoolean("true");

    public static final boolean FLAG_D = Boolean.parseBoolean("false");

}
