/*
 * Caches GeoPlace objects in a JSON map held in SharedPreferences, and fills the city tables from
 * bundled CSV text. savePlace stores each place under a "latitude,longitude" key and getSavedPlace
 * looks it up, so both sides must produce the same key text. The CSV loaders split rows on the
 * literal marker "[dev]" and columns on ";", build model objects and hand the whole list to
 * ApplicationModules. ensureLocalCities calls insertLocalCities only for a country listed in
 * Countries and only while no local cities are stored.
 */
package com.weather.forecast.radar.widget.accurate.pro.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.models.FamousCity;
import com.weather.forecast.radar.widget.accurate.pro.models.GeoPlace;
import com.weather.forecast.radar.widget.accurate.pro.models.LocalCity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaceStore {
    public static void savePlace(final Context context, final GeoPlace geoPlace) {

        // Runs on the serial executor, one save after another so no save reads the list before the
        // last one wrote it, and returns before the place is stored.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The whole map is read, extended and written back as one string; "{}" stands for
                // no saved places.
                String places = SharedPreference.getString(context, "GEO_PLACES", "{}");
                try {
                    JSONObject jsonObject = new JSONObject(places);

                    StringBuilder sb = new StringBuilder();
                    // The key is the two doubles as Java prints them, so 10.5 and 106.0 give
                    // "10.5,106.0".
                    sb.append(geoPlace.latitude).append(",").append(geoPlace.longitude);

                    // A place already stored under the same key is kept, and a new one for that
                    // key is never written over it.
                    if (!jsonObject.has(sb.toString().trim())) {

                        Gson gson = new Gson();
                        // Gson's output is parsed into a JSONObject so that it nests as an object
                        // in the map rather than as an escaped string.
                        JSONObject jsonPlace = new JSONObject(gson.toJson(geoPlace));
                        DebugLog.loge("Save Place:\n" + jsonPlace.toString());

                        jsonObject.put(sb.toString().trim(), jsonPlace);
                        SharedPreference.setString(context, "GEO_PLACES", jsonObject.toString());
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }


    /**
     * Runs on the calling thread. The parsed list goes to ApplicationModules in one call, even
     * when every row was skipped and the list is empty.
     */
    public static void insertFamousCities(Context context, String csvData) {
        try {
            DebugLog.logd("insertFamousCities: \n" + csvData);
            if (context == null || csvData == null || csvData.isEmpty()) {
                return;
            }
            // Both separators are regular expressions, so the brackets and the semicolon are
            // escaped. Column 0 of each row is never read.
            String rowSep = "\\[dev\\]";
            String columnSep = "\\;";
            String[] rows = csvData.split(rowSep);
            List<FamousCity> lst = new ArrayList<>();
            for (int i = 0; i < rows.length; i++) {
                try {
                    // Each row needs at least five columns. A short row or a bad number skips only
                    // that row.
                    String[] columns = rows[i].split(columnSep); // columns: 1 country, 2 city, 3 latitude, 4 longitude
                    // Double quotes anywhere in a field are removed. For example, the row
                    // x;"Vietnam";"Hanoi";"21.03";"105.85" gives country Vietnam, city Hanoi,
                    // address "Hanoi, Vietnam", latitude 21.03 and longitude 105.85.
                    String country = columns[1].replaceAll("\"", "");
                    String city = columns[2].replaceAll("\"", "");
                    String addressName = city+", "+country;
                    double lat = Double.parseDouble(columns[3].replaceAll("\"", ""));
                    double lon = Double.parseDouble(columns[4].replaceAll("\"", ""));

                    // A row whose city equals its country gets the country alone as its address,
                    // so "Singapore, Singapore" becomes "Singapore".
                    if (city.equals(country))
                        addressName = country;

                    FamousCity item = new FamousCity();
                    item.address_name = addressName;
                    item.search_name = AppUtils.toSearchName(addressName);
                    item.city_name = city;
                    item.country_name = country;
                    item.latitude = lat;
                    item.longitude = lon;

                    lst.add(item);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    DebugLog.loge(e);
                }

            }

            ApplicationModules.getInstance().insertFamousCity(context, lst);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Same parsing as insertFamousCities, except that a city equal to its country still gets the
     * full "city, country" address.
     */
    public static void insertLocalCities(Context context, String csvData) {
        try {

            if (context == null || csvData == null || csvData.isEmpty()) {
                return;
            }
            String rowSep = "\\[dev\\]";
            String columnSep = "\\;";
            String[] rows = csvData.split(rowSep);
            List<LocalCity> lst = new ArrayList<>();
            for (int i = 0; i < rows.length; i++) {
                try {
                    String[] columns = rows[i].split(columnSep); // columns: 1 country, 2 city, 3 latitude, 4 longitude
                    String country = columns[1].replaceAll("\"", "");
                    String city = columns[2].replaceAll("\"", "");
                    String addressName = city+", "+country;
                    double lat = Double.parseDouble(columns[3].replaceAll("\"", ""));
                    double lon = Double.parseDouble(columns[4].replaceAll("\"", ""));

                    LocalCity item = new LocalCity();
                    item.address_name = addressName;
                    item.search_name = AppUtils.toSearchName(addressName);
                    item.city_name = city;
                    item.country_name = country;
                    item.latitude = lat;
                    item.longitude = lon;

                    lst.add(item);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    DebugLog.loge(e);
                }

            }

            ApplicationModules.getInstance().insertLocalCities(context, lst);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Loads bundled cities only for a country in Countries.COUNTRIES, matched ignoring case, and
     * only when the local city list is empty. It does not check which country the stored cities
     * belong to. A country that is not listed returns without any work.
     */
    public static void ensureLocalCities(Context context, String country) {
        try {
            if (context == null || country == null || country.isEmpty()) {
                return;
            }

            for (int i = 0; i < Countries.COUNTRIES.length; i++) {
                if (Countries.COUNTRIES[i].equalsIgnoreCase(country)) {

                    List<LocalCity> lst = ApplicationModules.getInstance().getLocalCities(context);
                    if (lst == null || lst.isEmpty())  {
                        String csv = AppUtils.getCitiesData(context, country);
                        PlaceStore.insertLocalCities(context, csv);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * lat and lon are joined exactly as given, so they must match the text savePlace wrote. "10.5"
     * and "106.0" find a place stored for 10.5 and 106.0, while "106" does not. Returns null when
     * nothing is stored under the key or parsing fails.
     */
    public static GeoPlace getSavedPlace(Context context, String lat, String lon) {
        StringBuilder sb = new StringBuilder();
        String places = SharedPreference.getString(context, "GEO_PLACES", "{}");
        sb.append(lat).append(",").append(lon);
        GeoPlace geoPlace = null;
        try {
            JSONObject jsonObject = new JSONObject(places);
            if (jsonObject.has(sb.toString().trim())) {
                JSONObject data = jsonObject.getJSONObject(sb.toString().trim());
                Gson gson = new Gson();
                // The TypeToken gives Gson the GeoPlace type, and String.valueOf turns the nested
                // object back into JSON text for it.
                Type pojoType = new TypeToken<GeoPlace>() {
                }.getType();
                geoPlace = gson.fromJson(String.valueOf(data), pojoType);
                DebugLog.loge("Get Place:\n" + data);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return geoPlace;
    }
}
