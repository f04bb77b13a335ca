/*
 * Runs the main screen against the test server and opens each detail screen from the shown page:
 * the hours list, the days list and one day's hourly chart. Each test goes through openPage with a
 * chosen unit, checks the list against the data handed to the fragment or fetched again from the
 * server, formatted in Hanoi's zone, and ends with backToPage. The device zone is changed before
 * each test and put back after it.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.weather.forecast.radar.widget.accurate.pro.activities.SettingActivity;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.fragments.DailyFragment;
import com.weather.forecast.radar.widget.accurate.pro.fragments.ForecastListFragment;
import com.weather.forecast.radar.widget.accurate.pro.fragments.HomeFragment;
import com.weather.forecast.radar.widget.accurate.pro.fragments.HourlyForecastFragment;
import com.weather.forecast.radar.widget.accurate.pro.fragments.NavigationDrawerFragment;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataDay;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The three forecast detail screens, opened from the current place's page (Hanoi, found
 * by IP; the device's zone is Hanoi's) and closed with back.
 */
public class DetailsTest extends AppTestBase {
    /**
     * The zone the expected texts are formatted in; setZone also makes it the device default, so
     * the two agree.
     */
    private static final ZoneId HANOI = ZoneId.of("Asia/Ho_Chi_Minh");
    /**
     * The default zone found before each test, put back after it so later tests are not affected.
     */
    private TimeZone deviceZone;
    private MainActivity main;

    @Before
    public void setZone() {
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(HANOI));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** First run with Done in SettingActivity, the chosen temperature unit, then the shown page once it has weather. */
    private HomeFragment openPage(boolean fahrenheit) {
        // Builds the first-run settings screen through its full start-up; its Done button starts
        // MainActivity.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        // Saved as the text "true" or "false" after Done and before MainActivity is built, so the
        // main screen starts with the chosen unit.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "" + fahrenheit, app());
        // MainActivity is built from the intent that Done started, so it gets the same extras.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // A one-element array, because the lambda below cannot assign to a local variable.
        HomeFragment[] page = new HomeFragment[1];
        BooleanSupplier shown = () -> {
            // Cleared on each round so that a page which has since gone is not returned; if
            // several pages match, the last one wins.
            page[0] = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // A page counts only when it is the visible one, has a view, and shows a
                // temperature, that is, once its weather has been drawn.
                if (f instanceof HomeFragment && f.getUserVisibleHint() && f.getView() != null
                        && ((TextView) f.getView().findViewById(R.id.tvTemperature)).getText().length() > 0) {
                    page[0] = (HomeFragment) f;
                }
            }
            return page[0] != null;
        };
        waitFor(shown);
        // The splash ends within 7 s and its second location lookup may rebuild the pages.
        settle(8000);
        // The first hit may be a page that is then replaced, so 8000 ms of looper time pass before
        // the second wait.
        waitFor(shown);
        return page[0];
    }

    private Fragment shown() {
        // The detail screen in the fragment container; null once back has closed it.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Formats epoch seconds in Hanoi's zone with US English names, giving the text the app is
     * expected to show.
     */
    private static String inHanoi(long seconds, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochSecond(seconds).atZone(HANOI));
    }

    private static long celsius(double f) {
        // Rounds half up: 81.5 °F gives 49.5 × 5 / 9 = 27.5, shown as 28.
        return Math.round((f - 32) * 5 / 9);
    }

    /**
     * Back closes the detail screen: a place's page is shown again and the drawer can open. The
     * start's second location lookup may have rebuilt the pages meanwhile, so any shown page counts.
     */
    private void backToPage() {
        // While a detail screen is open, the drawer must be locked shut.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Six looper steps of 50 ms let the back-stack pop run.
        settle(300);
        assertEquals(null, shown());
        // The detail screen was the only back-stack entry, so none remain.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        // Closing the detail screen unlocks the drawer again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof HomeFragment && f.getUserVisibleHint() && f.isVisible()));
    }

    @Test
    public void moreHoursListsTheHoursInThePlaceZoneInFahrenheit() {
        HomeFragment page = openPage(true);
        // Opens DailyFragment, which receives the hours as a serialized list under KEY_HOURLY.
        page.getView().findViewById(R.id.llMoreHour).performClick();
        settle(300);
        DailyFragment details = (DailyFragment) shown();
        @SuppressWarnings("unchecked")
        List<DataHour> hours = (List<DataHour>) details.getArguments().getSerializable("KEY_HOURLY");
        ListView list = details.getView().findViewById(R.id.lvHour);
        // There is one row per hour handed over, with none added or dropped.
        assertEquals(hours.size(), list.getCount());
        View row = list.getChildAt(0);
        // The header shows the name the current place was saved with, with no space after the
        // comma.
        assertEquals("Hanoi,Vietnam", text(details.getView(), R.id.tv_address_name));
        // The first row shows the first hour's time and date in Hanoi's zone, which is also the
        // device zone here.
        assertEquals(inHanoi(hours.get(0).getTime(), "HH:mm"), text(row, R.id.tvTimeHour));
        assertEquals(inHanoi(hours.get(0).getTime(), "MMMM d, yyyy"), text(row, R.id.tvDateHourly));
        // In Fahrenheit mode the stored value is only rounded, not converted.
        assertEquals("" + Math.round(hours.get(0).getTemperature()), text(row, R.id.tvTemperature));
        assertEquals("F", text(row, R.id.tvTypeTemperature));
        backToPage();
    }

    @Test
    public void moreDaysListsTheDaysInThePlaceZoneInCelsius() {
        // Celsius mode, so the day values are checked through the celsius helper.
        HomeFragment page = openPage(false);
        // Opens ForecastListFragment, with the days under KEY_DAY.
        page.getView().findViewById(R.id.llMoreDay).performClick();
        settle(300);
        ForecastListFragment details = (ForecastListFragment) shown();
        @SuppressWarnings("unchecked")
        List<DataDay> days = (List<DataDay>) details.getArguments().getSerializable("KEY_DAY");
        ListView list = details.getView().findViewById(R.id.lvHour);
        assertEquals(days.size(), list.getCount());
        View row = list.getChildAt(0);
        DataDay today = days.get(0);
        // In a day row, tvDateHourly holds the short weekday form and tvTimeHour holds the full
        // date.
        assertEquals(inHanoi(today.getTime(), "EEE, MMM d"), text(row, R.id.tvDateHourly));
        assertEquals(inHanoi(today.getTime(), "MMMM d, yyyy"), text(row, R.id.tvTimeHour));
        // The maximum and minimum are converted from the stored Fahrenheit values, then rounded.
        assertEquals("" + celsius(today.getTemperatureMax()), text(row, R.id.tvMaxTemperature));
        assertEquals("" + celsius(today.getTemperatureMin()), text(row, R.id.tvMinTemperature));
        backToPage();
    }

    @Test
    public void tappingADayShowsThatDaysHoursFromTheServer() throws Exception {
        HomeFragment page = openPage(false);
        RecyclerView days = page.getView().findViewById(R.id.rvDay);
        // Child 1 is the second day in the strip; its day-of-week area is the part that takes the
        // click.
        days.getChildAt(1).findViewById(R.id.rl_day_of_week).performClick();
        settle(100);
        HourlyForecastFragment chart = (HourlyForecastFragment) shown();
        ListView list = chart.getView().findViewById(R.id.lvHour);
        // The chart's hours come from a new server request, so the test waits until the list has
        // more than its header.
        waitFor(() -> list.getCount() > 1);
        // The fragment's arguments give the day's time and the coordinates, and the same request
        // text is rebuilt to ask the server directly for what the app received.
        long day = chart.getArguments().getLong("time");
        String param = "version=1&type=5&app_id=test&request=f/" + chart.getArguments().getDouble("latitude") + ","
                + chart.getArguments().getDouble("longitude") + "," + day;
        JsonObject server;
        // Encoded so that the request's own & and = stay inside the single param value.
        try (InputStreamReader in = new InputStreamReader(new URL(SERVER.getBaseUrl() + "/api.php?param="
                + URLEncoder.encode(param, "UTF-8")).openStream(), StandardCharsets.UTF_8)) {
            server = new com.google.gson.Gson().fromJson(in, JsonObject.class);
        }
        // The first hour of the server's answer, used to check the first row.
        JsonObject first = server.getAsJsonObject("hourly").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(25, list.getCount()); // the chart header and 24 hours
        // The chart title shows the chosen day's full date in Hanoi's zone.
        assertEquals(inHanoi(day, "MMMM d, yyyy"), text(chart.getView(), R.id.tv_hourly_time));
        // The first item of the hour strip inside the list's header row.
        View strip = ((RecyclerView) list.getChildAt(0).findViewById(R.id.rvHour)).getChildAt(0);
        // The day's hours start at midnight in Hanoi's zone, both in the strip and in the first
        // list row.
        assertEquals("00:00", text(strip, R.id.tvHourItem));
        View row = list.getChildAt(1);
        assertEquals("00:00", text(row, R.id.tvTimeHour));
        // Row 1, the first hour, shows that hour's server temperature converted to Celsius.
        assertEquals("" + celsius(first.get("temperature").getAsDouble()), text(row, R.id.tvTemperature));
        assertEquals("C", text(row, R.id.tvTypeTemperature));
        // A day of 23 hours, as when the clocks change, is listed too.
        server.getAsJsonObject("hourly").getAsJsonArray("data").remove(23);
        // showWeather is called directly with the edited answer, which redraws the list at once.
        chart.showWeather(new com.google.gson.Gson().fromJson(server, WeatherEntity.class));
        // Header rows are subtracted, so this counts only the hour rows.
        assertEquals(23, list.getCount() - list.getHeaderViewsCount());
        // A day with no hours hides the list.
        server.getAsJsonObject("hourly").add("data", new com.google.gson.JsonArray());
        chart.showWeather(new com.google.gson.Gson().fromJson(server, WeatherEntity.class));
        // The list itself is set to GONE rather than left with zero rows.
        assertEquals(View.GONE, list.getVisibility());
        backToPage();
    }
}
