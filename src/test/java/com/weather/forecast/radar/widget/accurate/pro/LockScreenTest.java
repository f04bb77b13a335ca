/*
 * Drives the lock screen overlay under Robolectric. setUp saves one place and turns the lock
 * screen preference on. Each test then builds the LockScreen service by hand through
 * startLockScreen, which finds the overlay among the window manager's views and waits for the
 * place's weather to appear. Helpers read overlay text, convert Fahrenheit to the Celsius string
 * the overlay shows, replay drag gestures and drain the record of started services. The controller
 * and overlay fields are shared between helpers and tests and are reset by every startLockScreen
 * call, so the helpers that read them only work after it.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weather.forecast.radar.widget.accurate.pro.activities.SettingActivity;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Geometry;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Location;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.service.LockScreen;
import com.weather.forecast.radar.widget.accurate.pro.service.ServiceLockScreen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * The lock screen overlay (service LockScreen, which ServiceLockScreen starts when the screen goes
 * off while the drawer's switch is on): the first place's weather from the server, swipe and unlock
 * bar, its settings dialog, its buttons.
 */
public class LockScreenTest extends AppTestBase {
    /**
     * These coordinates are the saved place; startLockScreen also joins them as "21.0285,105.8542"
     * to form the cache key for its weather.
     */
    private static final double LAT = 21.0285;
    private static final double LNG = 105.8542;

    private ServiceController<LockScreen> controller;
    private View overlay;

    @Before
    public void setUp() {
        // Reports the draw-over-apps permission as granted to the app.
        ShadowSettings.setCanDrawOverlays(true);
        Address hanoi = new Address();
        hanoi.setFormatted_address("Hanoi, Vietnam");
        hanoi.setGeometry(new Geometry(new Location(LAT, LNG)));
        Preference.addDataBase(app(), hanoi);
        // The unit is stored as the string "false", not as a boolean, and the checks below expect
        // Celsius ("c").
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", app());
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app());
    }

    /**
     * Lists every view currently added through the shadowed window manager; the overlay drops out
     * of this list once it is removed.
     */
    private static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Starts the service as startService does and waits until the server's weather is shown. */
    private WeatherEntity startLockScreen() {
        // Flags 0 and startId 1 mimic a first startService call. The controller is kept so that
        // tests can ask whether the service stopped itself.
        controller = Robolectric.buildService(LockScreen.class).create().startCommand(0, 1);
        overlay = null;
        // There is no break, so if several windows hold the lock screen layout, the last one added
        // is used.
        for (View v : windows()) {
            if (v.findViewById(R.id.view_main_lock_screen) != null) {
                overlay = v;
            }
        }
        assertNotNull("lock screen window added", overlay);
        // Both the cache entry and a non-empty temperature text are required, so the returned
        // entry and the overlay's texts can be compared right away.
        waitFor(() -> ApplicationModules.getInstance().getWeatherData(app(), LAT + "," + LNG) != null
                && overlay.findViewById(R.id.tv_temperature_lock) != null
                && text(R.id.tv_temperature_lock).length() > 0);
        return ApplicationModules.getInstance().getWeatherData(app(), LAT + "," + LNG);
    }

    private String text(int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    /**
     * Rounds to whole Celsius and zero-pads only the values 1 to 9. For example, 41 °F gives 5,
     * shown as "05"; 50 °F gives "10"; 32 °F gives "0"; 26.6 °F gives -3, shown as "-3".
     */
    private static String celsius(double f) {
        long c = Math.round((f - 32) * 5 / 9);
        return (c > 0 && c < 10 ? "0" : "") + c;
    }

    /**
     * Presses at fromX, then sends ten moves 20 ms apart, each adding a tenth of the distance, and
     * releases at toX after 220 ms. All events share one y and go straight to the view; for
     * example, 0 to 100 moves through 10, 20 … 100.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Whether the app asked to start LockScreen since the last call; drains the started services. */
    private static boolean lockScreenStarted() {
        boolean found = false;
        // Uses |= instead of returning early, so the queue is always emptied and a later call sees
        // only services started after this one.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            found |= LockScreen.class.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    @Test
    public void screenOffShowsItWithTheFirstPlaceWeatherOnlyWhileTheDrawerSwitchIsOn() {
        DrawerTest.startMain();
        // Discards whatever the main screen started, so the checks below see only what the switch
        // and the broadcast start.
        lockScreenStarted();
        DrawerTest.click(R.id.tg_lock_screen);
        // The shadow only records the start of ServiceLockScreen, so the service is built below
        // from that very intent.
        Intent watch = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceLockScreen.class.getName(), watch.getComponent().getClassName());
        assertFalse("switching on shows nothing yet", lockScreenStarted());
        ServiceController<ServiceLockScreen> watcher = Robolectric.buildService(ServiceLockScreen.class, watch).create().startCommand(0, 1);

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle(100);
        assertTrue(lockScreenStarted());
        // The broadcast only recorded a start request; startLockScreen then creates LockScreen
        // itself.
        WeatherEntity shown = startLockScreen();
        assertEquals(ApplicationModules.getAddressList(app()).get(0).getFormatted_address(), text(R.id.tv_address_lock));
        assertEquals(celsius(shown.getCurrently().getTemperature()), text(R.id.tv_temperature_lock));

        DrawerTest.click(R.id.tg_lock_screen);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The shadow records stopService without tearing the service down, so the watcher is
        // destroyed by hand before checking that screen-off starts nothing.
        watcher.destroy();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle(100);
        assertFalse(lockScreenStarted());
    }

    @Test
    public void showsTheFirstPlaceWeatherFromTheServerAndCachesIt() {
        TimeZone device = TimeZone.getDefault();
        // With a device zone far from UTC+7, the sunrise check below fails if the overlay formats
        // times in the device's zone. The zone is restored right after startup, once the texts are
        // already set.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        WeatherEntity cached = startLockScreen();
        TimeZone.setDefault(device);
        assertEquals(celsius(cached.getCurrently().getTemperature()), text(R.id.tv_temperature_lock));
        assertEquals("c", text(R.id.tv_type_temperate_lock));
        assertEquals("Hanoi, Vietnam", text(R.id.tv_address_lock));
        // The detail page shows the same weather; the dew point follows the chosen unit too.
        assertEquals("Hanoi, Vietnam", text(R.id.tv_name_lock));
        // Unlike the temperature, the dew point is compared without zero padding.
        assertEquals(String.valueOf(Math.round((cached.getCurrently().getDewPoint() - 32) * 5 / 9)),
                text(R.id.tvDewPointLock));
        // Humidity is a fraction, so 0.82 is expected as "82 %".
        assertEquals(Math.round(cached.getCurrently().getHumidity() * 100) + " %", text(R.id.tvHumidityLock));
        // Times are the place's (UTC+7), not the device's.
        assertEquals(DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(
                cached.getDaily().getData().get(0).getSunriseTime()).atOffset(ZoneOffset.ofHours(7))), text(R.id.tvSunriseLock));
    }

    @Test
    public void swipeOrUnlockBarClosesIt() {
        startLockScreen();
        View bar = overlay.findViewById(R.id.iv_unlock);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Presses just inside the bar's left padding and releases at its right edge, level with
        // its vertical centre. getLocationInWindow supplies the bar's offset inside the overlay,
        // which is the view receiving the events.
        drag(overlay, at[0] + bar.getPaddingLeft() + 2, at[0] + bar.getWidth() - 1, at[1] + bar.getHeight() / 2f);
        waitFor(() -> !windows().contains(overlay));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Removing the overlay leaves no window at all.
        assertEquals(0, windows().size());

        startLockScreen();
        // Drags from 10 px inside the left edge to 10 px inside the right edge, a third of the way
        // down the overlay.
        drag(overlay, 10, overlay.getWidth() - 10, overlay.getHeight() / 3f);
        // Each frame lets the released surface settle on (computeScroll), until it is open.
        waitFor(() -> {
            overlay.computeScroll();
            return !windows().contains(overlay);
        });
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void settingsTogglesChangeTheSavedSettings() {
        startLockScreen();
        overlay.findViewById(R.id.iv_setting_lock).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The first toggle turns the lock screen off: the preference becomes false and
        // ServiceLockScreen is stopped.
        dialog.findViewById(R.id.tg_lock_screen_menu).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app()));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // The zone eveningZone returns is restored right after the click, so the daily alarms are
        // scheduled while the default zone is the one eveningZone sets.
        TimeZone device = DrawerTest.eveningZone();
        dialog.findViewById(R.id.tg_notifi_screen_menu).performClick();
        TimeZone.setDefault(device);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app()));
        List<Integer> hours = new ArrayList<>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each alarm's PendingIntent carries its hour in HOUR_OF_DAY, with -1 marking a
            // missing extra. Sorted, the hours must be exactly 6, 12 and 18, so there are three
            // alarms and no others.
            hours.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("HOUR_OF_DAY", -1));
            assertTrue("not due at once", alarm.triggerAtTime > System.currentTimeMillis());
        }
        Collections.sort(hours);
        assertEquals(List.of(6, 12, 18), hours);

        // Done with the lock screen turned off closes it and tells the app.
        dialog.findViewById(R.id.tvDoneLock).performClick();
        assertFalse(windows().contains(overlay));
        // Done also sends a broadcast with the package's unlock action, which the app can listen
        // for.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.weather.forecast.radar.widget.accurate.pro.unlock".equals(i.getAction())));
    }

    @Test
    public void appButtonOpensTheAppAndCloses() {
        startLockScreen();
        // The ActivityManager shadow is given an empty running-process list before the button is
        // clicked.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        overlay.findViewById(R.id.iv_camera_lock).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(windows().contains(overlay));
    }
}
