/*
 * Exercises the background work around the current place under Robolectric, which records started
 * services and scheduled alarms without running them, so each test takes the recorded intent and
 * runs the service itself with create and startCommand. Location updates go into
 * LocationService.onLocationChanged, which starts FetchAddressIntentService to name the place, and
 * that name becomes the current address shown on the main screen. Weather answers land in the
 * ApplicationModules cache under a lat,lng key, which the notification tests read to work out the
 * expected temperature. The widget test checks that a clock tick turns into an update broadcast to
 * WidgetProvider.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.TextView;

import com.weather.forecast.radar.widget.accurate.pro.activities.NotificationSetting;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Geometry;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.service.AlarmService;
import com.weather.forecast.radar.widget.accurate.pro.service.FetchAddressIntentService;
import com.weather.forecast.radar.widget.accurate.pro.service.LocationService;
import com.weather.forecast.radar.widget.accurate.pro.service.NotificationService;
import com.weather.forecast.radar.widget.accurate.pro.util.PlaceStore;
import com.weather.forecast.radar.widget.accurate.pro.widgets.WidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The current location, the ongoing and the daily notifications, the widgets' clock.
 */
public class ServicesTest extends AppTestBase {
    /**
     * Cache key of Hanoi's weather, in lat,lng form.
     */
    private static final String HANOI = "21.0285,105.8542";

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Opens the main screen as a returning user with current location on; its IP place is Hanoi. */
    private static MainActivity openMainScreen() {
        // KEY_REMEMBER is stored as the string "true" and current location as a boolean; both are
        // set before the activity is built so that its start sees them.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app());
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WeatherEntity cached(String id) {
        // Null until a weather answer for that key has been stored.
        return ApplicationModules.getInstance().getWeatherData(app(), id);
    }

    /** Runs the address lookup LocationService started, as the system would start it. */
    private static void runStartedFetch() {
        // Takes the next service start recorded on the application and runs it, since Robolectric
        // does not run started services on its own.
        Intent fetch = shadowOf(app()).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), fetch.getComponent().getClassName());
        Robolectric.buildService(FetchAddressIntentService.class, fetch).create().startCommand(0, 1);
    }

    private static Location fix(double lat, double lng) {
        // Builds a bare Location with only the coordinates set.
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void fixBecomesTheCurrentPlaceOnTheMainScreen() {
        // Both location permissions are granted before the screen starts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = openMainScreen();
        // The main screen queued the location job; Play services are absent here, so the fix is
        // handed to the service's location listener as the fused provider would.
        assertEquals(LocationService.class.getName(),
                app().getSystemService(JobScheduler.class).getPendingJob(104654).getService().getClassName());
        TextView title = main.findViewById(R.id.tvTitle);
        // The start's IP lookup (no place stored yet) answers first, so it can't overwrite the fix.
        waitFor(() -> "Hanoi,Vietnam".contentEquals(title.getText()));
        // Drops the services started so far, so runStartedFetch picks the address lookup started
        // by the new location.
        shadowOf(app()).clearStartedServices();
        Robolectric.buildService(LocationService.class).create().get().onLocationChanged(fix(48.8566, 2.3522));
        runStartedFetch();
        waitFor(() -> "Paris, France".contentEquals(title.getText()));
        Address current = ApplicationModules.getCurrentAddress(app());
        // The stored current address must keep the given coordinates, within 1e-9.
        assertEquals(48.8566, current.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(2.3522, current.getGeometry().getLocation().getLng(), 1e-9);
    }

    /** A Geocoder that answers with a street, a city and a country line. */
    @Implements(Geocoder.class)
    public static class ThreeLineGeocoder {
        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            // Answers the same three-line address for any coordinates and ignores max.
            android.location.Address found = new android.location.Address(Locale.US);
            found.setAddressLine(0, "1 Rue de Rivoli");
            found.setAddressLine(1, "75001 Paris");
            found.setAddressLine(2, "France");
            return List.of(found);
        }
    }

    @Test
    @Config(shadows = ThreeLineGeocoder.class)
    public void placeFoundByTheGeocoderIsNamedByItsLastTwoLines() {
        Robolectric.buildService(LocationService.class).create().get().onLocationChanged(fix(48.8566, 2.3522));
        runStartedFetch();
        waitFor(() -> ApplicationModules.getCurrentAddress(app()) != null);
        // Worked case: the lines are "1 Rue de Rivoli", "75001 Paris" and "France"; dropping the
        // street and joining the last two with a comma gives "75001 Paris, France".
        assertEquals("75001 Paris, France", ApplicationModules.getCurrentAddress(app()).getFormatted_address());
    }

    @Test
    public void approximateLocationAloneIsEnoughForUpdates() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only coarse location is granted, and that alone must satisfy hasLocationPermission.
        assertTrue(Robolectric.buildService(LocationService.class).create().get().hasLocationPermission(app()));
    }

    @Test
    public void placeNamedByTheServerIsCachedForTheNextLookup() {
        // The Geocoder finds nothing here and the cache has no entry, so the server names the fix.
        Robolectric.buildService(LocationService.class).create().get().onLocationChanged(fix(48.8566, 2.3522));
        runStartedFetch();
        waitFor(() -> ApplicationModules.getCurrentAddress(app()) != null);
        assertEquals("Paris, France", ApplicationModules.getCurrentAddress(app()).getFormatted_address());
        // The name is cached under four-decimal keys, so a lookup near that point is answered from
        // the cache when the Geocoder finds nothing.
        Bundle[] answer = new Bundle[1];
        // Arrays let the anonymous receiver write its results back; code starts at -1, so the wait
        // below ends only when result code 0 arrives.
        int[] code = {-1};
        Intent lookup = new Intent(app(), FetchAddressIntentService.class)
                .putExtra("com.weather.forecast.radar.widget.accurate.pro.LOCATION_DATA_EXTRA", fix(48.85661, 2.35219))
                .putExtra("com.weather.forecast.radar.widget.accurate.pro.RECEIVER", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle data) {
                        code[0] = resultCode;
                        answer[0] = data;
                    }
                });
        // Waits until the first name is stored under 48.8566 and 2.3522; the lookup at 48.85661,
        // 2.35219 reaches the same keys only by rounding, since 2.35219 cut short would be 2.3521.
        waitFor(() -> PlaceStore.getSavedPlace(app(), "48.8566", "2.3522") != null);
        // Runs the lookup directly; its answer comes back through the receiver on the main looper.
        Robolectric.buildService(FetchAddressIntentService.class, lookup).create().startCommand(0, 1);
        waitFor(() -> code[0] == 0);
        assertEquals("Paris, France", answer[0].getString("com.weather.forecast.radar.widget.accurate.pro.RESULT_DATA_KEY"));
    }

    @Test
    public void ongoingNotificationShowsTheCurrentPlaceTemperatureInTheChosenUnit() {
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app());
        openMainScreen();
        waitFor(() -> cached(HANOI) != null);
        double fahrenheit = cached(HANOI).getCurrently().getTemperature();
        // Opening the main screen with the ongoing notification on schedules a repeating alarm for
        // NotificationService, found here by the component of the alarm's intent.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(NotificationService.class.getName()))
                .findFirst().get();
        // 30 × 60 × 1000 = 1,800,000 ms, a repeat every half hour.
        assertEquals(30 * 60 * 1000L, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
        waitFor(() -> shadowOf(notifications()).getNotification(1122) != null);
        // The cached temperature is Fahrenheit and the shown unit Celsius: for 86.0°F, (86 − 32) ×
        // 5 / 9 = 30, shown as "30°C" before the first space.
        assertEquals(Math.round((fahrenheit - 32) * 5 / 9) + "°C", temperatureShown().split(" ")[0]);
        assertEquals("Hanoi,Vietnam", ((TextView) shadowOf(notifications()).getNotification(1122).contentView
                .apply(app(), null).findViewById(R.id.tv_address_second)).getText().toString());

        // Switching the unit and running the same alarm intent again redraws in Fahrenheit, for
        // example 86.4 rounds to "86°F".
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app());
        NotificationService service = Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1).get();
        waitFor(() -> temperatureShown().startsWith(Math.round(fahrenheit) + "°F"));

        // A fresh answer is shown, not the cache.
        service.onRequestResponse(RequestType.NOTIFI_TEMP_WEATHER, "{\"currently\":{\"temperature\":0.4,\"summary\":\"Clear\",\"icon\":\"clear-day\"}}", "");
        // 0.4 rounds to 0, and the unit is still Fahrenheit.
        waitFor(() -> temperatureShown().startsWith("0°F"));

        // Turned off, the next run removes it.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, app());
        Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
        waitFor(() -> shadowOf(notifications()).getNotification(1122) == null);
    }

    private static String temperatureShown() {
        Notification notification = shadowOf(notifications()).getNotification(1122);
        // The notification holds RemoteViews, so the layout is inflated with apply to read the
        // drawn text.
        return ((TextView) notification.contentView.apply(app(), null).findViewById(R.id.tv_temperature_second)).getText().toString();
    }

    /** A saved place (not the current location), as the places screen stores it. */
    private static void savePlace(String name, double lat, double lng) {
        Address place = new Address();
        place.setFormatted_address(name);
        place.setGeometry(new Geometry(new com.weather.forecast.radar.widget.accurate.pro.models.location.Location(lat, lng)));
        Preference.addDataBase(app(), place);
    }

    /** Avoids an hour boundary between reading the hour and the service reading it. */
    private static int currentHourWithMarginToTheNext() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        // Worked case: at 59:45 it sleeps (61 − 45) = 16 s and reads the hour at second 1 of the
        // next hour; at any other time it reads at once.
        if (now.get(Calendar.MINUTE) == 59 && now.get(Calendar.SECOND) > 30) {
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
        }
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void dailyAlarmAtItsHourPostsTheWeatherNotification() throws Exception {
        int hour = currentHourWithMarginToTheNext();
        // The morning hour is the current hour, so the alarm run below falls within its hour.
        PreferenceHelper.saveIntSPR("key_notiff_hour_morning", hour, app());
        savePlace("Hanoi, Vietnam", 21.0285, 105.8542);
        NotificationSetting settings = Robolectric.buildActivity(NotificationSetting.class).setup().get();
        // Turning the toggle on schedules the morning alarm, found by its pending intent's request
        // code 111.
        settings.findViewById(R.id.toggle_notiff_show).performClick();
        ScheduledAlarm morning = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getRequestCode() == 111).findFirst().get();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(morning.triggerAtTime);
        // The alarm must fire at the chosen hour and repeat daily.
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, morning.interval);

        // Runs the alarm's own intent; the service caches the saved place's weather under HANOI
        // and posts notification 1100.
        Robolectric.buildService(AlarmService.class, shadowOf(morning.operation).getSavedIntent()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(notifications()).getNotification(1100) != null);
        Notification posted = shadowOf(notifications()).getNotification(1100);
        double fahrenheit = cached(HANOI).getCurrently().getTemperature();
        assertEquals("Hanoi, Vietnam", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text starts with the Celsius figure and " (", for example 86°F gives "30°C (".
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith(Math.round((fahrenheit - 32) * 5 / 9) + "°C ("));
    }

    @Test
    public void dailyAlarmOutsideItsHourOrWithoutItPostsNothing() throws Exception {
        int hour = currentHourWithMarginToTheNext();
        savePlace("Hanoi, Vietnam", 21.0285, 105.8542);
        // Two cases that must be refused: HOUR_OF_DAY one hour ahead, with 23 wrapping to 0, and
        // no HOUR_OF_DAY at all.
        for (Intent alarm : new Intent[]{new Intent(app(), AlarmService.class).putExtra("HOUR_OF_DAY", (hour + 1) % 24),
                new Intent(app(), AlarmService.class)}) {
            ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, alarm).create().startCommand(0, 1);
            // Each run must stop itself; the extra second gives late work time to show, and
            // neither a notification nor cached weather may appear.
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            settle(1000);
            assertNull(shadowOf(notifications()).getNotification(1100));
            assertNull(cached(HANOI));
        }
    }

    @Test
    public void clockTickAsksTheWidgetsToRedraw() {
        ComponentName provider = new ComponentName(app(), WidgetProvider.class);
        // Binds widget id 7 so the provider has one instance to update.
        shadowOf(AppWidgetManager.getInstance(app())).bindAppWidgetId(7, provider);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Runs the main looper so the tick reaches its receiver and the update broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent redraw = shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> provider.equals(i.getComponent())).findFirst().get();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, redraw.getAction());
        // The update must name the bound id 7 first.
        assertEquals(7, redraw.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }
}
