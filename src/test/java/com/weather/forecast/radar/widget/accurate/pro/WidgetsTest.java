/*
 * Robolectric tests that place each of the four home-screen widget providers through
 * ShadowAppWidgetManager and check the RemoteViews they draw and the clicks they handle. The
 * RecordingJobScheduler shadow records every work intent that is enqueued. runWidgetWork drains
 * that list by calling WidgetService.onHandleWork directly, then waits until
 * WidgetStore.pendingAddressIds is empty. setUp clears the widget store, fixes Celsius and
 * unregisters every AppWidgetProvider receiver, and place re-registers only the provider under
 * test. Expected values are read back from the weather that ApplicationModules cached, so no test
 * depends on fixed server numbers.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weather.forecast.radar.widget.accurate.pro.activities.SettingActivity;
import com.weather.forecast.radar.widget.accurate.pro.adapters.AddressPagerAdapter;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Geometry;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Location;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.service.WidgetService;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.JsonParser;
import com.weather.forecast.radar.widget.accurate.pro.widgets.KWidgetProvider;
import com.weather.forecast.radar.widget.accurate.pro.widgets.NewWidgetProviderTrans;
import com.weather.forecast.radar.widget.accurate.pro.widgets.WidgetProvider;
import com.weather.forecast.radar.widget.accurate.pro.widgets.WidgetProviderTrans;
import com.weather.forecast.radar.widget.accurate.pro.widgets.WidgetStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The four home-screen widgets, placed through AppWidgetManager: the server's weather for a saved
 * place, refresh, next/previous, the empty widget, and the tap that opens the app at the place.
 */
@Config(shadows = WidgetsTest.RecordingJobScheduler.class)
public class WidgetsTest extends AppTestBase {
    /**
     * Formatted addresses saved as places, and the exact text the widget's address view is
     * expected to show for them.
     */
    private static final String HANOI = "Hanoi, Vietnam";
    private static final String PARIS = "Paris, France";
    /**
     * Providers and layouts are paired by index, so the same position in PROVIDERS and LAYOUTS
     * belongs to one widget kind.
     */
    private static final List<Class<? extends AppWidgetProvider>> PROVIDERS = List.of(WidgetProvider.class,
            WidgetProviderTrans.class, NewWidgetProviderTrans.class, KWidgetProvider.class);
    private static final int[] LAYOUTS = {R.layout.view_widget, R.layout.view_widget_trans,
            R.layout.view_widget_new_trans, R.layout.layout_kwidget};

    /** The job scheduler as Robolectric has it, also keeping the work each JobIntentService gets. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static because Robolectric creates the shadow itself, and the test reaches the list only
         * through the class. setUp clears it for each test, and runWidgetWork removes entries as
         * it handles them.
         */
        static final List<Intent> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The intent is recorded before delegating, so Robolectric's scheduler still keeps the
            // job as usual.
            WORK.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }

    private ShadowAppWidgetManager widgets;
    /**
     * Receivers removed in setUp, kept together with their intent filters so that place can
     * register one of them again.
     */
    private final List<ShadowApplication.Wrapper> providers = new ArrayList<>();

    @Before
    public void setUp() {
        RecordingJobScheduler.WORK.clear();
        WidgetStore.clearAll(app());
        WidgetStore.pendingAddressIds.clear();
        // Forces Celsius, so every temperature check expects the converted value and the "C"
        // label.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", app());
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof AppWidgetProvider) {
                providers.add(receiver);
                // While unregistered, no provider sees a broadcast, so no other provider can
                // redraw a widget and drop its own work into WORK.
                app().unregisterReceiver(receiver.broadcastReceiver);
            }
        }
    }

    /**
     * Places a widget of the provider. Robolectric hands an explicit broadcast to every receiver
     * whose filter has its action (Android only to the named one), so only this provider's
     * manifest receiver is kept registered, and the redraws and button taps reach it alone.
     */
    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        for (ShadowApplication.Wrapper receiver : providers) {
            // Unregisters only a receiver that is currently registered, so each call to place can
            // switch providers no matter which one the last call left registered.
            if (shadowOf(app()).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver == receiver.broadcastReceiver)) {
                app().unregisterReceiver(receiver.broadcastReceiver);
            }
            if (provider.isInstance(receiver.broadcastReceiver)) {
                app().registerReceiver(receiver.broadcastReceiver, receiver.intentFilter);
            }
        }
        // Creating the widget sends this provider its update broadcast, which enqueues the
        // WidgetService work that runWidgetWork then runs.
        return widgets.createWidget(provider, layout);
    }

    private static void addPlace(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        // Saved places are stored in the order they are added, and the widget shows the first one
        // first.
        Preference.addDataBase(app(), address);
    }

    /** Runs the queued WidgetService work as the system would, and lets its requests answer. */
    private static void runWidgetWork() throws Exception {
        // onHandleWork is not public on WidgetService, so reflection opens it and the work runs at
        // once instead of waiting for the scheduler.
        Method onHandleWork = WidgetService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        // Handling one item can enqueue more, so the loop runs until the list stays empty.
        while (!RecordingJobScheduler.WORK.isEmpty()) {
            Intent work = RecordingJobScheduler.WORK.remove(0);
            assertEquals(WidgetService.class.getName(), work.getComponent().getClassName());
            onHandleWork.invoke(Robolectric.buildService(WidgetService.class, work).create().get(), work);
            // Weather requests finish asynchronously, and pendingAddressIds empties only when
            // every requested place has its answer.
            waitFor(() -> WidgetStore.pendingAddressIds.isEmpty());
        }
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private static WeatherEntity cached(double lat, double lng) {
        // The cache key is the two doubles joined by a comma. For example, 21.0285 and 105.8542
        // give "21.0285,105.8542", the same key that refreshFetchesAgain writes directly.
        return ApplicationModules.getInstance().getWeatherData(app(), lat + "," + lng);
    }

    /** The reading a widget shows: the current one in its hour, else the hourly one of this hour. */
    private static String shownCelsius(WeatherEntity weather) {
        // Epoch milliseconds divided by 3600000 give an hour index. The entity's times are in
        // seconds, so dividing them by 3600 gives the same index.
        long hour = System.currentTimeMillis() / 3600000;
        double f = weather.getCurrently().getTemperature();
        if (weather.getCurrently().getTime() / 3600 != hour) {
            // findFirst().get() throws if no hourly entry matches this hour, so the weather must
            // cover the current hour.
            f = weather.getHourly().getData().stream().filter(h -> h.getTime() / 3600 == hour)
                    .findFirst().get().getTemperature();
        }
        // The Fahrenheit value is rounded before conversion and again after it. For example, 86.6
        // rounds to 87, and (87 - 32) * 5 / 9.0 = 30.56 rounds to 31.
        return String.valueOf(Math.round((Math.round(f) - 32) * 5 / 9.0));
    }

    private void waitForTemperature(int widgetId, WeatherEntity weather) {
        waitFor(() -> shownCelsius(weather).equals(text(widgetId, R.id.tv_temperature_widget)));
    }

    private void waitForText(int widgetId, int viewId, String expected) {
        waitFor(() -> expected.equals(text(widgetId, viewId)));
    }

    @Test
    public void eachWidgetShowsTheServerTemperatureInTheChosenUnit() throws Exception {
        addPlace(HANOI, 21.0285, 105.8542);
        // The id and weather of the last iteration, the KWidgetProvider widget, are kept for the
        // extras checks after the loop.
        int id = 0;
        WeatherEntity weather = null;
        for (int i = 0; i < 4; i++) {
            id = place(PROVIDERS.get(i), LAYOUTS[i]);
            runWidgetWork();
            weather = cached(21.0285, 105.8542);
            waitForTemperature(id, weather);
            assertEquals(HANOI, text(id, R.id.tv_address_widget));
            assertTrue(text(id, R.id.tv_temperature_type).endsWith("C"));
            // Two widgets placed at once (one update for both ids) both get the weather.
            for (int each : widgets.createWidgets(PROVIDERS.get(i), LAYOUTS[i], 2)) {
                waitForTemperature(each, weather);
            }
        }
        // The big widget's extras: humidity is a fraction shown as a percentage, UV as a number.
        assertEquals(Math.round(weather.getCurrently().getHumidity() * 100) + "%", text(id, R.id.hudimity));
        assertEquals(String.valueOf(weather.getCurrently().getUvIndex()), text(id, R.id.uv_index));
    }

    @Test
    public void refreshFetchesAgain() throws Exception {
        addPlace(HANOI, 21.0285, 105.8542);
        int id = place(WidgetProviderTrans.class, R.layout.view_widget_trans);
        runWidgetWork();
        // updatedTime from the first fetch, kept so the refresh can be shown to store newer
        // weather.
        long before = cached(21.0285, 105.8542).getUpdatedTime();
        waitForText(id, R.id.tv_address_widget, HANOI);

        widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        // The spinning icon appears while the refresh work is queued, and the plain refresh icon
        // returns only once it finishes.
        waitFor(() -> widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.VISIBLE);
        runWidgetWork();
        WeatherEntity after = cached(21.0285, 105.8542);
        assertTrue(after.getUpdatedTime() > before);
        waitFor(() -> widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).getVisibility() == View.VISIBLE);
        waitForTemperature(id, after);

        // Weather so old that none of its hours is now is fetched again by itself.
        WeatherEntity stale = JsonParser.fromJson("{\"offset\":7,\"currently\":{\"time\":1700000000},"
                + "\"hourly\":{\"data\":[{\"time\":1700000000}]}}", WeatherEntity.class);
        stale.setUpdatedTime(1700000000000L);
        ApplicationModules.getInstance().saveWeatherData(app(), "21.0285,105.8542", stale);
        // No click is made here: redrawing the widgets must notice the stale data and enqueue a
        // fetch on its own.
        AppUtils.updateWidgets(app());
        waitFor(() -> !RecordingJobScheduler.WORK.isEmpty());
        runWidgetWork();
        waitForTemperature(id, cached(21.0285, 105.8542));
    }

    @Test
    public void nextAndPreviousShowTheOtherPlaces() throws Exception {
        addPlace(HANOI, 21.0285, 105.8542);
        addPlace(PARIS, 48.8566, 2.3522);
        int id = place(WidgetProviderTrans.class, R.layout.view_widget_trans);
        runWidgetWork();
        waitForText(id, R.id.tv_address_widget, HANOI);

        // With two places the list wraps around. Next goes from Hanoi to Paris and back to Hanoi,
        // and previous from Hanoi goes to Paris.
        widgets.getViewFor(id).findViewById(R.id.iv_next_widget).performClick();
        waitForText(id, R.id.tv_address_widget, PARIS);
        waitForTemperature(id, cached(48.8566, 2.3522));
        widgets.getViewFor(id).findViewById(R.id.iv_next_widget).performClick();
        waitForText(id, R.id.tv_address_widget, HANOI);
        widgets.getViewFor(id).findViewById(R.id.iv_previous_widget).performClick();
        waitForText(id, R.id.tv_address_widget, PARIS);
    }

    @Test
    public void noPlaceGivesTheEmptyWidgetThatOpensTheSettings() {
        for (int i = 0; i < 4; i++) {
            int id = place(PROVIDERS.get(i), LAYOUTS[i]);
            // The empty layout is drawn only after the update runs, so the test waits for it and
            // for its day text.
            waitFor(() -> widgets.getViewFor(id).findViewById(R.id.ll_widget_empty) != null
                    && text(id, R.id.tv_day_widget_empty).length() > 0);
            widgets.getViewFor(id).findViewById(R.id.ll_widget_empty).performClick();
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
            // The intent carries the widget id, so the settings screen can tell which widget
            // opened it.
            assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
    }

    @Test
    public void tapOpensTheAppAtThePlace() throws Exception {
        // The app has been used: its first-run settings are saved and its place by IP is stored.
        SettingActivity first = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // On first run, Done saves the settings and starts MainActivity. That activity is run
        // through its lifecycle so it stores the place found by IP.
        first.findViewById(R.id.tvDone).performClick();
        Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup().pause().stop().destroy();
        waitFor(() -> ApplicationModules.getCurrentAddress(app()) != null);
        addPlace(HANOI, 21.0285, 105.8542);
        addPlace(PARIS, 48.8566, 2.3522);
        int id = place(WidgetProviderTrans.class, R.layout.view_widget_trans);
        runWidgetWork();
        // The place found by IP comes first, written without the space after the comma, so it is
        // told apart from the saved "Hanoi, Vietnam". Two taps on next then reach Paris.
        waitForText(id, R.id.tv_address_widget, "Hanoi,Vietnam");
        widgets.getViewFor(id).findViewById(R.id.iv_next_widget).performClick();
        waitForText(id, R.id.tv_address_widget, HANOI);
        widgets.getViewFor(id).findViewById(R.id.iv_next_widget).performClick();
        waitForText(id, R.id.tv_address_widget, PARIS);

        widgets.getViewFor(id).findViewById(R.id.ll_widget).performClick();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The tap names the place on show through the KEY_LOCATION_WIDGET extra, and
        // SettingActivity is opened first.
        assertEquals(PARIS, settings.getStringExtra("KEY_LOCATION_WIDGET"));

        // SettingActivity hands the place on to MainActivity, which opens at its page. The splash
        // ends (within 7 s) asking for the location permission; refused, the place is looked up by
        // IP and the pages are rebuilt, and the page on show still gets its place's weather.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Advances past the splash's 7 s so the permission request appears.
        settle(8000);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> {
            View page = ((AddressPagerAdapter) main.getPager().getAdapter()).getItem(main.getPager().getCurrentItem()).getView();
            String shown = page == null ? "" : ((TextView) page.findViewById(R.id.tvTemperature)).getText().toString();
            // The page converts without rounding Fahrenheit first. For example, 50.9 gives (18.9 *
            // 5 / 9) = 10.5, which rounds to 11, while the widget's rule rounds 50.9 to 51 first.
            return !shown.isEmpty() && Long.parseLong(shown) == Math.round((cached(48.8566, 2.3522).getCurrently().getTemperature() - 32) * 5 / 9);
        });
        assertEquals(PARIS, ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void unregisterClockStopsTheClockTheAppStarted() {
        WidgetStore.unregisterClock(app());
        // After unregisterClock, no receiver in the application is left to get ACTION_TIME_TICK.
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
    }
}
