/*
 * Calls the storage and lookup code directly with the app context. Preference and PreferenceHelper
 * hold saved places, ApplicationModules merges them and keeps the weather caches, PlaceStore and
 * searchLocal cover the city import and search, and DateFormats shows a date in a place's zone.
 * Each test builds its inputs with the place helper or from JSON, then checks what reads back.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Geometry;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Location;
import com.weather.forecast.radar.widget.accurate.pro.models.search.SearchAddress;
import com.weather.forecast.radar.widget.accurate.pro.models.search.SearchAddressEntity;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;
import com.weather.forecast.radar.widget.accurate.pro.util.JsonParser;
import com.weather.forecast.radar.widget.accurate.pro.util.PlaceStore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data layer as the app calls it: saved places, the weather caches, and the famous-city
 * import followed by the local search.
 */
public class DataLayerTest extends AppTestBase {

    /**
     * Builds an Address that holds only a display name and a coordinate, which is all the list,
     * remove and id calls below use.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /**
     * Reduces places to their names, so lists can be compared in order with List.of.
     */
    private static List<String> names(List<Address> list) {
        List<String> names = new ArrayList<>();
        for (Address a : list) names.add(a.getFormatted_address());
        return names;
    }

    @Test
    public void savesListsSelectsAndRemovesPlaces() {
        Context ctx = app();
        // SearchLocationActivity adds, MainActivity selects the current place from the IP lookup.
        Preference.addDataBase(ctx, place("Paris, France", 48.8566, 2.3522));
        // The expected order below shows that getAddressList returns saved places in the order
        // they were added.
        Preference.addDataBase(ctx, place("Tokyo, Japan", 35.6762, 139.6503));
        Preference.addDataBase(ctx, place("Lima, Peru", -12.0464, -77.0428));
        // The current place is saved under its own key, not in the saved list, so it is absent
        // from the first read below.
        PreferenceHelper.saveObjectSPR(place("Hanoi,Vietnam", 21.0285, 105.8542), "KEY_OBJECT_ADDRESS", ctx);

        assertEquals(List.of("Paris, France", "Tokyo, Japan", "Lima, Peru"), names(Preference.getAddressList(ctx)));
        // With KEY_CURRENT_LOCATION not yet set, the merged list in ApplicationModules is exactly
        // the saved list.
        assertEquals(names(Preference.getAddressList(ctx)), names(ApplicationModules.getAddressList(ctx)));

        // Turning the flag on puts the current place first in the merged list and marks it
        // isCurrentAddress.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, ctx);
        List<Address> all = ApplicationModules.getAddressList(ctx);
        assertEquals(List.of("Hanoi,Vietnam", "Paris, France", "Tokyo, Japan", "Lima, Peru"), names(all));
        assertTrue(all.get(0).isCurrentAddress);
        // getCurrentAddress reads the same saved object back, and its longitude is compared
        // exactly, with a delta of 0.
        assertEquals(105.8542, ApplicationModules.getCurrentAddress(ctx).getGeometry().getLocation().getLng(), 0);

        // LocationAdapter: delete the selected rows by text, and one row by its index.
        Preference.removeAddressInDB(ctx, "Tokyo, Japan");
        // The row removed by its text is gone, and the other rows keep their order.
        assertEquals(List.of("Paris, France", "Lima, Peru"), names(Preference.getAddressList(ctx)));
        // Index 0 refers to the saved list as it is now, so it removes Paris and leaves Lima.
        Preference.removeDataBase(ctx, 0);
        assertEquals(List.of("Lima, Peru"), names(Preference.getAddressList(ctx)));
        // The merged list still starts with the current place, because the removals touched only
        // the saved places.
        assertEquals(List.of("Hanoi,Vietnam", "Lima, Peru"), names(ApplicationModules.getAddressList(ctx)));
    }

    @Test
    public void weatherCacheKeepsForecastsUnderLatLngWithTheirAge() {
        Context ctx = app();
        ApplicationModules modules = ApplicationModules.getInstance();
        // offset is a JSON number here, and getOffset returns it as the text "7" further down.
        WeatherEntity saved = JsonParser.fromJson("{\"timezone\":\"Etc/GMT-7\",\"offset\":7,"
                + "\"currently\":{\"time\":1700000000,\"temperature\":81.5,\"icon\":\"rain\"},"
                + "\"hourly\":{\"data\":[{\"time\":1700000000}]}}", WeatherEntity.class);
        // Twenty minutes ago, 1200000 ms, so the read-back can show that the stored time is kept
        // as set rather than replaced on saving.
        long fetched = System.currentTimeMillis() - 20 * 60 * 1000L;
        saved.setUpdatedTime(fetched);
        Address hanoi = place("Hanoi, Vietnam", 21.0285, 105.8542);
        // HomeFragment saves under getAddressId; the widgets read under AppUtils.toAddressId.
        modules.saveWeatherData(ctx, ApplicationModules.getAddressId(hanoi), saved);

        // The key is rebuilt with AppUtils.toAddressId from the same numbers, so both ways of
        // building it must give the same text.
        WeatherEntity read = modules.getWeatherData(ctx, AppUtils.toAddressId(21.0285, 105.8542));
        assertEquals("21.0285,105.8542", ApplicationModules.getAddressId(hanoi));
        assertEquals(fetched, read.getUpdatedTime());
        assertEquals(81.5, read.getCurrently().getTemperature(), 0);
        assertEquals("7", read.getOffset());
        assertEquals(1700000000L, read.getHourly().getData().get(0).getTime());
        // A coordinate that was never saved gives null, not an empty entity.
        assertNull(modules.getWeatherData(ctx, "48.8566,2.3522"));

        // The one-day cache: saved under the day's time as text, read by the time; days older
        // than a day are cleared, today stays.
        long today = System.currentTimeMillis() / 1000 - 3600;
        // today is one hour before now in seconds, well within the last day, and old is 3 × 86400
        // = 259200 s earlier, so clearOldDataOfHourlyWeather must remove old and keep today.
        long old = today - 3 * 86400;
        // Entries are saved under the time as decimal text but read back with the long, so the two
        // calls must agree on the key.
        modules.saveHourlyWeatherData(ctx, String.valueOf(today), saved);
        modules.saveHourlyWeatherData(ctx, String.valueOf(old), saved);
        modules.clearOldDataOfHourlyWeather(ctx);
        assertNotNull(modules.getHourlyWeatherData(ctx, today));
        assertNull(modules.getHourlyWeatherData(ctx, old));
    }

    @Test
    public void famousCitiesImportIsFoundByTheStartOfAName() {
        Context ctx = app();
        ApplicationModules modules = ApplicationModules.getInstance();
        // A trailing blank row is skipped on its own.
        PlaceStore.insertFamousCities(ctx, AppUtils.readAsset(ctx, "Famous_Cities") + "[dev]\n");
        // The row appended above must not add to this count.
        assertEquals(68, modules.getFamousCities(ctx).size());
        // The local cities of one country go through the same path and also have a row appended.
        PlaceStore.insertLocalCities(ctx, AppUtils.getCitiesData(ctx, "france") + "[dev]\n");
        assertFalse(modules.getLocalCities(ctx).isEmpty());

        List<List<Address>> found = new ArrayList<>();
        // found is read straight after the call, so searchLocal must report its result before it
        // returns; found receives one list per search, in call order.
        modules.searchLocal(ctx, "HAN", (text, list) -> found.add(list));
        // Upper-case HAN finds Hanoi, so matching on the start of a name ignores case; the list
        // may hold other places, so Hanoi is picked out by name.
        Address hanoi = found.get(0).stream()
                .filter(a -> a.getFormatted_address().equals("Hanoi, Vietnam")).findFirst().get();
        assertEquals(21.0285, hanoi.getGeometry().getLocation().getLat(), 0);
        modules.searchLocal(ctx, "sing", (text, list) -> found.add(list));
        assertEquals(List.of("Singapore"), names(found.get(1)));

        // A server search saved under its text is found again by the same text.
        SearchAddress searched = new SearchAddress();
        // The stored key is the converted form of the typed text; the search below uses the raw
        // text and still finds it, so searchLocal converts its input the same way.
        searched.key = AppUtils.toSearchName("Hội An");
        SearchAddressEntity hoiAn = new SearchAddressEntity();
        hoiAn.address_name = "Hoi An, Quang Nam, Vietnam";
        hoiAn.latitude = 15.88;
        hoiAn.longitude = 108.33;
        searched.results = Collections.singletonList(hoiAn);
        modules.saveAddressSearched(ctx, searched);
        modules.searchLocal(ctx, "Hội An", (text, list) -> found.add(list));
        // This is the third search, so its list is at index 2.
        assertEquals(List.of("Hoi An, Quang Nam, Vietnam"), names(found.get(2)));
    }

    @Test
    public void placeDateInTheSystemFormatIsThePlacesDate() {
        // The device's date pattern is set to year-month-day first, and formatUserDate follows it.
        Settings.System.putString(app().getContentResolver(), Settings.System.DATE_FORMAT, "yyyy-MM-dd");
        long evening = 1704132000000L; // 2024-01-01 18:00 UTC
        // 18:00 UTC plus a 10 hour offset is 04:00 on the next day, so the next day's date is
        // shown.
        assertEquals("2024-01-02", DateFormats.formatUserDate(app(), evening, 10 * 3600000));
        // Minus 10 hours gives 08:00 on the same day, so the date stays the same.
        assertEquals("2024-01-01", DateFormats.formatUserDate(app(), evening, -10 * 3600000));
    }
}
