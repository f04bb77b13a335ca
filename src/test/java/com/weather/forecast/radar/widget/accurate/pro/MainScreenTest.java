/*
 * Runs the app from its launcher entry through the main screen under Robolectric.
 * startFromLauncher opens SettingActivity as a first run, presses Done and builds MainActivity
 * from the intent Done recorded, and most tests continue from there. Place pages are fragments
 * taken from the pager's adapter. shown() treats a page as ready once its temperature text is
 * filled, and assertShows checks a page field by field against the forecast cached for that place,
 * converted to the first-run units. The remaining helpers press back, draw frames, and find the
 * toolbar's navigation button and the pro prompt; tests combine them with waitFor and settle to
 * step through dialogs and animations.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.chanel.lib.FeedbackMailer;
import com.utility.SharedPreference;
import com.weather.forecast.radar.widget.accurate.pro.activities.MyLocationActivity;
import com.weather.forecast.radar.widget.accurate.pro.activities.SettingActivity;
import com.weather.forecast.radar.widget.accurate.pro.adapters.AddressPagerAdapter;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.fragments.NavigationDrawerFragment;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Geometry;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Location;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.Currently;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataDay;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.service.AlarmService;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

/**
 * Start and main screen, reached from the launcher: first-run settings, the place pages
 * with the server's weather, toolbar, back, the pro prompt and the offline dialog.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * Searches depth-first for the first TextView whose text equals the given string exactly. It
     * returns null when nothing matches, so a caller that clicks the result fails with a
     * NullPointerException.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Opens the launcher screen on a first run, presses Done and starts what Done opens. */
    private static MainActivity startFromLauncher() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The manifest's launcher is SettingActivity, not MainActivity.
        assertEquals(SettingActivity.class.getName(), launch.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();
        settings.findViewById(R.id.tvDone).performClick();
        // The shadow only records the start Done requested, so MainActivity is built from that
        // recorded intent.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static Fragment page(MainActivity main, int position) {
        // A fragment's getView stays null until it is attached, which is why shown() checks for
        // null.
        return ((AddressPagerAdapter) main.getPager().getAdapter()).getItem(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity main, int position) {
        View v = page(main, position).getView();
        return v != null && !text(v, R.id.tvTemperature).isEmpty();
    }

    private static WeatherEntity cached(Address address) {
        return ApplicationModules.getInstance().getWeatherData(app(), ApplicationModules.getAddressId(address));
    }

    /**
     * Converts Fahrenheit to rounded Celsius: 68 gives 20, and 33 gives 0.56, rounded to 1. The
     * shown text is parsed as a number, so a leading zero in it would not matter.
     */
    private static long c(double fahrenheit) {
        return Math.round((fahrenheit - 32) * 5 / 9);
    }

    private static String title(MainActivity main) {
        return text(main, R.id.tvTitle);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The page shows the forecast in °C, km/h and hPa (the first-run defaults); times at offsetMs. */
    private static void assertShows(View page, WeatherEntity w, int offsetMs) {
        Currently now = w.getCurrently();
        DataDay today = (DataDay) w.getDaily().getData().get(0);
        assertEquals(c(now.getTemperature()), Long.parseLong(text(page, R.id.tvTemperature)));
        assertEquals("°C", text(page, R.id.current_temp_unit_symbol));
        assertEquals(AppUtils.getSummaryText(now.getSummary(), app()), text(page, R.id.tvSummary));
        assertEquals(AppUtils.getWeatherIconResource(now.getIcon()),
                shadowOf(((ImageView) page.findViewById(R.id.ivWeatherHome)).getDrawable()).getCreatedFromResId());
        assertEquals(c(today.getTemperatureMin()) + "°", text(page, R.id.min_temp_top));
        assertEquals(c(today.getTemperatureMax()) + "°", text(page, R.id.max_temp_top));
        assertEquals("" + c(now.getApparentTemperature()), text(page, R.id.tvWillHome));
        assertEquals("" + c(now.getDewPoint()), text(page, R.id.tvDewPoint));
        // Wind speed arrives in mph: 10 × 1.609344 = 16.09, which is shown as "16 " followed by
        // the km unit string.
        assertEquals(Math.round(now.getWindSpeed() * 1.609344) + " " + app().getString(R.string.distance_km),
                text(page, R.id.tvWindSpeed));
        assertEquals(Math.round(today.getPressure()) + " " + app().getString(R.string.hpa_str), text(page, R.id.tvPressure));
        // Humidity and cloud cover are fractions, so 0.7 is shown as "70%".
        assertEquals(Math.round(now.getHumidity() * 100) + "%", text(page, R.id.tvHumidity));
        assertEquals(Math.round(now.getCloudCover() * 100) + "%", text(page, R.id.tvCloudCover));
        assertEquals("" + now.getUvIndex(), text(page, R.id.tvUvIndex));
        // offsetMs becomes a fixed offset in seconds, e.g. 25200000 ms gives 25200 s, +07:00. The
        // sunrise and sunset epoch seconds are formatted at that offset.
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.ofTotalSeconds(offsetMs / 1000));
        assertEquals(hm.format(Instant.ofEpochSecond((long) today.getSunriseTime())), text(page, R.id.tvSunrise));
        assertEquals(hm.format(Instant.ofEpochSecond((long) today.getSunsetTime())), text(page, R.id.tvSunset));
        ILineDataSet hours = ((LineChart) page.findViewById(R.id.line_chart_hourly)).getData().getDataSetByIndex(0);
        // The hourly chart holds 25 points. Its first point is the first hourly temperature in
        // Celsius, with the chart's float y truncated to long.
        assertEquals(25, hours.getEntryCount());
        assertEquals(c(w.getHourly().getData().get(0).getTemperature()), (long) hours.getEntryForIndex(0).getY());
        assertEquals(w.getDaily().getData().size(), ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
    }

    /** Draws a frame of the screen, which runs the drawer's and the refresh spinner's animations. */
    private static boolean drawn(MainActivity main) {
        // Draws at the decor view's size and always returns true, so it can lead a waitFor
        // condition and draw one frame each time the condition is checked.
        View decor = main.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static void back(MainActivity main) {
        // Only the key-down event is sent, followed by settle(300) so that whatever the key
        // started can run.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(300);
    }

    private static boolean drawerOpen() {
        return NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /** The pro prompt when it is on screen, else null. */
    private static MaterialDialog proPrompt() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns the dialog only if the latest one is a MaterialDialog, is showing and is titled
        // with title_pro_version. Anything else, including a prompt already dismissed, gives null.
        return d instanceof MaterialDialog && d.isShowing() && app().getString(R.string.title_pro_version)
                .contentEquals(((MaterialDialog) d).getTitleView().getText()) ? (MaterialDialog) d : null;
    }

    private static View navButton(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's first ImageButton child is taken to be the navigation button.
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    /** Tokyo, saved beside the place by IP. */
    private static Address saveTokyo() {
        Address tokyo = new Address();
        tokyo.setFormatted_address("Tokyo, Japan");
        tokyo.setGeometry(new Geometry(new Location(35.6895, 139.6917)));
        Preference.addDataBase(app(), tokyo);
        return tokyo;
    }

    @Test
    public void firstRunSavesChoicesOpensMainThenSkipsSettings() {
        // The zone this returns is restored only after the alarms are checked, so scheduling
        // happens in the zone eveningZone sets.
        TimeZone device = DrawerTest.eveningZone();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("C", text(settings.findViewById(R.id.main_view), R.id.txt_temp_setting));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tg_notifi_second_settings).getVisibility());
        // Each unit row opens a popup, and the choice inside it is clicked by its visible text.
        settings.findViewById(R.id.layout_temp_setting).performClick();
        find(settings.findViewById(R.id.popup_parrent), settings.getString(R.string.F)).performClick();
        settings.findViewById(R.id.layout_wind_speed_setting_setting).performClick();
        find(settings.findViewById(R.id.popup_parrent), settings.getString(R.string.distance_mi)).performClick();
        assertEquals("F", text(settings.findViewById(R.id.main_view), R.id.txt_temp_setting));
        settings.findViewById(R.id.tg_notifi_second_settings).performClick();
        settings.findViewById(R.id.tgNotifi_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();
        // Done schedules three AlarmService alarms, and none of them may be due already.
        assertEquals(3, DrawerTest.alarms(AlarmService.class).size());
        for (ScheduledAlarm a : DrawerTest.alarms(AlarmService.class)) {
            assertTrue("not due at once", a.triggerAtTime > System.currentTimeMillis());
        }
        TimeZone.setDefault(device);

        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Fahrenheit is stored as the string "true", the wind unit becomes 1 after choosing miles,
        // and the ongoing notification flag becomes true.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", app()));
        assertEquals(1, PreferenceHelper.getIntSPR("key_wind_speed_unit", app()));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app()));

        // With the choices saved, a second SettingActivity finishes itself at once and starts
        // MainActivity instead.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesShowIpPlaceSavedPlaceAndAdWithServerWeather() throws Exception {
        Address tokyo = saveTokyo();
        MainActivity main = startFromLauncher();
        // With Tokyo saved there are five pages: page 1 is the place found by IP and is current at
        // start, page 2 is Tokyo, and page 3 is an ad.
        waitFor(() -> main.getPager().getAdapter().getCount() == 5 && shown(main, 1));

        Address here = ApplicationModules.getCurrentAddress(app());
        // The place found by IP is named without a space after the comma, unlike Tokyo's saved
        // name.
        assertEquals("Hanoi,Vietnam", here.getFormatted_address());
        assertEquals(1, main.getPager().getCurrentItem());
        assertEquals(here.getFormatted_address(), title(main));
        assertTrue(((Address) page(main, 3).getArguments().getSerializable("Address")).isAdView());
        // Page 1's times are expected at the device's offset, but Tokyo's below use the forecast's
        // own offset string in hours: "9" gives 9 × 3600000 = 32400000 ms.
        assertShows(page(main, 1).getView(), cached(here), TimeZone.getDefault().getOffset(System.currentTimeMillis()));

        main.getPager().setCurrentItem(2, true);
        waitFor(() -> shown(main, 2));
        assertEquals("Tokyo, Japan", title(main));
        WeatherEntity w = cached(tokyo);
        assertShows(page(main, 2).getView(), w, (int) (Float.parseFloat(w.getOffset()) * 3600000));

        // pull to refresh over a stale forecast asks the server again
        w.setUpdatedTime(1000);
        // The updated time of 1000 is saved back to the cache, and the final wait requires it to
        // grow, which shows that the refresh fetched and saved a new forecast.
        ApplicationModules.getInstance().saveWeatherData(app(), ApplicationModules.getAddressId(tokyo), w);
        SwipeRefreshLayout refresh = page(main, 2).getView().findViewById(R.id.swipe_refresh_layout);
        float x = refresh.getWidth() / 2f;
        // Pulls down from y 10 to 1200 in 30 px steps and releases at 1200. Each event time equals
        // its y, so the times keep increasing.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 1200; y += 30) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue(refresh.isRefreshing());
        // the spinner's animation end (which needs real frames) calls the page's refresh listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> cached(tokyo).getUpdatedTime() > 1000 && !refresh.isRefreshing());
    }

    @Test
    public void sidewaysSwipeStartingOnThePageWeatherMovesToTheNextPlace() {
        saveTokyo();
        MainActivity main = startFromLauncher();
        waitFor(() -> main.getPager().getAdapter().getCount() == 5 && shown(main, 1));

        View weather = page(main, 1).getView().findViewById(R.id.tvTemperature);
        int[] at = new int[2];
        weather.getLocationInWindow(at);
        View window = main.getWindow().getDecorView();
        // Presses at 80% of the window width, level with the temperature text, then moves left 6%
        // of the width per step for ten steps and releases at 20%. On a 1000 px window that is
        // 800, 740 … 200.
        float x = window.getWidth() * 0.8f;
        float y = at[1] + weather.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x - i * window.getWidth() * 0.06f, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, x - window.getWidth() * 0.6f, y, 0));
        // The pager must already be on page 2 at release, while the title is allowed to catch up
        // later.
        assertEquals(2, main.getPager().getCurrentItem());
        waitFor(() -> "Tokyo, Japan".equals(title(main)));
    }

    @Test
    public void toolbarMenuTogglesDrawerAndTitleOpensMyLocations() {
        MainActivity main = startFromLauncher();
        // Lets the start finish before the first click.
        settle(500);
        navButton(main).performClick();
        waitFor(() -> drawn(main) && drawerOpen());
        navButton(main).performClick();
        waitFor(() -> drawn(main) && !drawerOpen());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        // With the queue emptied, the next recorded start can only come from the title click.
        main.findViewById(R.id.llTitleToolbar).performClick();
        assertEquals(MyLocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDetailThenDrawerThenAsksExitOrRate() {
        FeedbackMailer.setDone(false);
        MainActivity main = startFromLauncher();
        waitFor(() -> shown(main, 1));
        // More days opens a detail that goes onto the fragment back stack, and back pops it.
        page(main, 1).getView().findViewById(R.id.llMoreDay).performClick();
        settle(300);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        back(main);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        NavigationDrawerFragment.drawerLayout.openDrawer(GravityCompat.START);
        waitFor(() -> drawn(main) && drawerOpen());
        back(main);
        waitFor(() -> drawn(main) && !drawerOpen());

        // past the first launches: the exit dialog, whose box saves "never show again"
        app().getSharedPreferences("rate_dialog_prefs", Context.MODE_PRIVATE).edit().putInt("launch_count", 3).commit();
        back(main);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The checkbox saves its flag immediately, before any button is pressed.
        exit.findViewById(R.id.cb_never_show_again).performClick();
        assertTrue(main.getSharedPreferences("com.weather.forecast.radar.widget.accurate.pro.EXIT_APP_PREF",
                Context.MODE_PRIVATE).getBoolean("EXIT_APP_SEL", false));
        // The negative button closes the dialog and leaves the activity running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(300);
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        // first launches: the rate dialog; the app closes once it is done
        app().getSharedPreferences("rate_dialog_prefs", Context.MODE_PRIVATE).edit().putInt("launch_count", 1).commit();
        back(main);
        Dialog rate = ShadowDialog.getLatestDialog();
        // A different dialog from the exit one must be showing.
        assertTrue(rate != exit && rate.isShowing());
        assertFalse(main.isFinishing());
        rate.dismiss();
        settle(300);
        // The activity finishes only after the rate dialog is dismissed.
        assertTrue(main.isFinishing());
    }

    @Test
    public void proPromptShownByCounterAndButtonsSaveTheFlag() {
        // The counter starts at 2, and after one start it must read 5 with the prompt showing.
        SharedPreference.setInt(app(), "GET_PRO_APP_VERSION", 2);
        MainActivity main = startFromLauncher();
        waitFor(() -> proPrompt() != null);
        assertEquals(5, SharedPreference.getInt(app(), "GET_PRO_APP_VERSION", 0));
        MaterialDialog prompt = proPrompt();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(SharedPreference.getBoolean(app(), "GET_PRO_APP_VERSION_DISABLE", false));
        // The negative button sets the flag but opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the fifth count after that shows it again; the positive button opens the pro app's page
        SharedPreference.setBoolean(app(), "GET_PRO_APP_VERSION_DISABLE", false);
        // The flag is cleared and the counter set to 9. The new activity is built without an
        // intent, and the wait requires a prompt other than the first one.
        SharedPreference.setInt(app(), "GET_PRO_APP_VERSION", 9);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> proPrompt() != null && proPrompt() != prompt);
        proPrompt().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SharedPreference.getBoolean(app(), "GET_PRO_APP_VERSION_DISABLE", false));
        Intent store = shadowOf(next).getNextStartedActivity();
        // Only the end of the data string is checked, so any store URI form ending in the pro
        // package passes.
        assertTrue(store.getDataString().endsWith("accurate.pro.pro"));
    }

    @Test
    public void offlineStartShowsNetworkDialogThenLooksUpWhenOnline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so the connection can be restored later.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the app sees no connection while it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = startFromLauncher();
        settle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), app().getString(R.string.network_not_found)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // The positive button opens the Wi-Fi settings for a result.
        Intent wifi = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());

        // back online: the place is looked up by IP and its page added
        shadowOf(cm).setActiveNetworkInfo(online);
        // Changing the shadow sends nothing by itself, so the connectivity broadcast is sent by
        // hand.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Without Tokyo saved, four pages are expected rather than five.
        waitFor(() -> main.getPager().getAdapter().getCount() == 4 && shown(main, 1));
    }
}
