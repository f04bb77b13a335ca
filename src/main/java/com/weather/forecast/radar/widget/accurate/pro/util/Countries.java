/*
 * Lists the country names for which PlaceStore.ensureLocalCities loads bundled local city data;
 * matching ignores case.
 */
package com.weather.forecast.radar.widget.accurate.pro.util;

public interface Countries {
    String[] COUNTRIES = new String[]{"Brazil", "China", "France", "Germany",
            "Indonesia", "Korea_South", "Malaysia", "Mexico", "Portugal", "Russia", "Spain", "Sweden",
            "Thailand", "Turkey", "Vietnam"};
}
