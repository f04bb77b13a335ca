/*
 * Stores every table as one Gson JSON string in PreferenceHelper's file. Each change reads the
 * whole list, edits it and writes it back. The insert and save methods are synchronized on the
 * singleton so that concurrent changes do not overwrite each other. searchLocal reads the city
 * tables and the stored server results and merges them into one Address list, keeping each name
 * once.
 */
package com.weather.forecast.radar.widget.accurate.pro.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.weather.forecast.radar.widget.accurate.pro.models.FamousCity;
import com.weather.forecast.radar.widget.accurate.pro.models.LocalCity;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Geometry;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Location;
import com.weather.forecast.radar.widget.accurate.pro.models.search.SearchAddress;
import com.weather.forecast.radar.widget.accurate.pro.models.search.SearchAddressEntity;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The app's stored data, kept as Gson JSON in {@link PreferenceHelper}'s file: the address list
 * with the current location first, forecasts per address id ("lat,lng"), one-day forecasts per day
 * time, searched addresses, and the famous and local city tables used by the address search.
 */
public class ApplicationModules {

    /** Value for {@link PreferenceHelper#saveKeyWeatherDataCurAllChange}: the current location's forecast is stale. */
    public static final int IS_NEED_UPDATE_CURRENT = 1;

    /**
     * The full key is this prefix followed by getAddressId, for example KEY_WEATHER_21.03,105.85.
     */
    private static final String KEY_WEATHER = "KEY_WEATHER_";
    /**
     * The suffix is the day start in epoch seconds. clearOldDataOfHourlyWeather parses it back as
     * a long.
     */
    private static final String KEY_HOURLY_WEATHER = "KEY_HOURLY_WEATHER_";
    private static final String KEY_FAMOUS_CITIES = "KEY_FAMOUS_CITIES";
    private static final String KEY_LOCAL_CITIES = "KEY_LOCAL_CITIES";
    private static final String KEY_ADDRESS_SEARCHED = "KEY_ADDRESS_SEARCHED";

    /**
     * Created lazily inside the synchronized getInstance, so all callers share one instance and
     * one monitor.
     */
    private static ApplicationModules instance;

    /**
     * Receives the addresses matching a search text.
     */
    public interface SearchLocalListener {
        void onSuccess(String textSearch, List<Address> addressList);
    }

    public static synchronized ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /**
     * The stored current-location address (KEY_OBJECT_ADDRESS); null when none is stored.
     */
    public static Address getCurrentAddress(Context context) {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), context);
    }

    /**
     * The saved addresses, preceded by the stored current-location address (marked
     * isCurrentAddress) when current location is on and one is stored. Never null.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> list = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address current = getCurrentAddress(context);
            if (current != null) {
                // The flag is set on the newly read object only and is not stored back.
                current.isCurrentAddress = true;
                list.add(current);
            }
        }
        list.addAll(Preference.getAddressList(context));
        return list;
    }

    /**
     * The address's cache key: lat + "," + lng.
     */
    public static String getAddressId(Address address) {
        // Both values are concatenated with Java's default double-to-text form, so an address must
        // keep the same coordinates to reach its cached forecast.
        return address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
    }

    /**
     * The forecast stored under the address id; null when none. Its updatedTime is when it was
     * fetched.
     */
    public WeatherEntity getWeatherData(Context context, String addressId) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR(KEY_WEATHER + addressId, WeatherEntity.class, context);
    }

    public void saveWeatherData(Context context, String addressId, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, KEY_WEATHER + addressId, context);
    }

    /**
     * The one-day forecast stored for the day starting at time (epoch seconds); null when none.
     */
    public WeatherEntity getHourlyWeatherData(Context context, long time) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR(KEY_HOURLY_WEATHER + time, WeatherEntity.class, context);
    }

    /**
     * The key has to match the one getHourlyWeatherData builds from a long, so time must be the
     * plain decimal text of that number, for example "86400".
     */
    public void saveHourlyWeatherData(Context context, String time, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, KEY_HOURLY_WEATHER + time, context);
    }

    /**
     * Drops the one-day forecasts of days that started more than 24 hours ago.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        SharedPreferences preferences = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // For example, with now at 200000 seconds the limit is 113600, so the key
        // KEY_HOURLY_WEATHER_100000 is removed.
        long limit = System.currentTimeMillis() / 1000 - 24 * 60 * 60;
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(KEY_HOURLY_WEATHER)) {
                try {
                    if (Long.parseLong(key.substring(KEY_HOURLY_WEATHER.length())) < limit) {
                        editor.remove(key);
                    }
                } catch (NumberFormatException e) {
                    editor.remove(key);
                }
            }
        }
        // All removals are committed in one apply.
        editor.apply();
    }

    /**
     * A list stored as Gson JSON under the key; empty when nothing is stored.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> readList(String key, TypeToken<List<T>> type, Context context) {
        List<T> list = (List<T>) PreferenceHelper.getObjectSPR(key, type.getType(), context);
        // getObjectSPR also returns null for unreadable JSON, so a damaged table reads as empty
        // and the next insert overwrites it.
        return list != null ? list : new ArrayList<T>();
    }

    public List<FamousCity> getFamousCities(Context context) {
        return readList(KEY_FAMOUS_CITIES, new TypeToken<List<FamousCity>>() {
        }, context);
    }

    /**
     * Adds the cities to the famous-city table.
     */
    public synchronized void insertFamousCity(Context context, List<FamousCity> cities) {
        List<FamousCity> list = getFamousCities(context);
        // Nothing checks for duplicates, so inserting the same city twice stores it twice.
        // searchLocal drops the repeated names when it builds results.
        list.addAll(cities);
        PreferenceHelper.saveObjectSPR(list, KEY_FAMOUS_CITIES, context);
    }

    public List<LocalCity> getLocalCities(Context context) {
        return readList(KEY_LOCAL_CITIES, new TypeToken<List<LocalCity>>() {
        }, context);
    }

    /**
     * Adds the cities to the local-city table.
     */
    public synchronized void insertLocalCities(Context context, List<LocalCity> cities) {
        List<LocalCity> list = getLocalCities(context);
        list.addAll(cities);
        PreferenceHelper.saveObjectSPR(list, KEY_LOCAL_CITIES, context);
    }

    private List<SearchAddress> getAddressSearched(Context context) {
        return readList(KEY_ADDRESS_SEARCHED, new TypeToken<List<SearchAddress>>() {
        }, context);
    }

    /**
     * Stores a server search's results under its key, replacing earlier results for that key.
     */
    public synchronized void saveAddressSearched(Context context, SearchAddress searchAddress) {
        List<SearchAddress> list = getAddressSearched(context);
        // The loop runs backward so that removing an entry does not skip the one after it.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).key.equals(searchAddress.key)) {
                list.remove(i);
            }
        }
        list.add(searchAddress);
        PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_SEARCHED, context);
    }

    /**
     * Finds the famous and local cities whose search name contains the text's search name, and
     * the stored server results for that text, each name once, and hands them to the listener.
     */
    public void searchLocal(Context context, String textSearch, SearchLocalListener listener) {
        String name = AppUtils.toSearchName(textSearch);
        List<Address> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (FamousCity city : getFamousCities(context)) {
            if (city.search_name.contains(name)) {
                addResult(result, seen, city.address_name, city.city_name, city.country_name, city.latitude, city.longitude);
            }
        }
        for (LocalCity city : getLocalCities(context)) {
            if (city.search_name.contains(name)) {
                addResult(result, seen, city.address_name, city.city_name, city.country_name, city.latitude, city.longitude);
            }
        }
        for (SearchAddress searched : getAddressSearched(context)) {
            // Server results are matched by exact key equality, while the city tables use a
            // substring match.
            if (searched.key.equals(name) && searched.results != null) {
                for (SearchAddressEntity entity : searched.results) {
                    addResult(result, seen, entity.address_name, "", entity.country_name, entity.latitude, entity.longitude);
                }
            }
        }
        // The listener is called on the caller's thread before this method returns.
        listener.onSuccess(textSearch, result);
    }

    private static void addResult(List<Address> result, Set<String> seen, String addressName, String city,
                                  String country, double lat, double lng) {
        // Duplicates are detected by the lowercased name, and the first occurrence wins. Famous
        // cities come before local ones and stored results last, so a local "HANOI" is dropped
        // after a famous "Hanoi". A null name is always skipped.
        if (addressName == null || !seen.add(addressName.toLowerCase(Locale.US))) {
            return;
        }
        Address address = new Address();
        address.setFormatted_address(addressName);
        address.city = city;
        address.country = country;
        address.setGeometry(new Geometry(new Location(lat, lng)));
        result.add(address);
    }
}
