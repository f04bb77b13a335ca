/*
 * Drives the navigation drawer of MainActivity by clicking views in NavigationDrawerFragment, then
 * checks what each click leaves behind: saved preferences, started or stopped services, alarms
 * held by the shadow AlarmManager, dialogs and started intents. setUp reaches the main screen
 * through the first-run settings with overlays allowed, and tearDown takes the activity down. The
 * helpers are static and package-visible.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.weather.forecast.radar.widget.accurate.pro.activities.MyLocationActivity;
import com.weather.forecast.radar.widget.accurate.pro.activities.NotificationSetting;
import com.weather.forecast.radar.widget.accurate.pro.activities.SettingActivity;
import com.weather.forecast.radar.widget.accurate.pro.activities.radar.RadarActivity;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.fragments.HomeFragment;
import com.weather.forecast.radar.widget.accurate.pro.news.WeatherNewsHelper;
import com.weather.forecast.radar.widget.accurate.pro.service.AlarmService;
import com.weather.forecast.radar.widget.accurate.pro.service.ServiceLockScreen;
import com.weather.forecast.radar.widget.accurate.pro.service.NotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The navigation drawer of the main screen, reached after the first-run settings, its
 * toggles, quick unit switches, entries and the remove-ads prompt.
 */
public class DrawerTest extends AppTestBase {
    /**
     * Kept so the activity can be taken through pause, stop and destroy after each test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The first-run settings screen's Done, then the main screen it starts, with its first page loaded. */
    static ActivityController<MainActivity> startMain() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        // MainActivity is built from the intent that Done started.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        // A longer wait than waitFor's: the first page's load may be slow on a busy machine.
        for (long end = System.currentTimeMillis() + 60000; page(c.get()) == null; settle(50)) {
            // A page is looked for after every 50 ms of looper time, for up to 60 s of wall time.
            assertTrue("no page loaded", System.currentTimeMillis() < end);
        }
        return c;
    }

    /** The page that shows the server's weather. */
    static View page(MainActivity main) {
        // Returns the first HomeFragment that has a view and a non-empty temperature, whether or
        // not it is visible.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            if (f instanceof HomeFragment && v != null && text(v, R.id.tvTemperature).length() > 0) return v;
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The alarms scheduled to the given service. */
    static List<ScheduledAlarm> alarms(Class<?> service) {
        List<ScheduledAlarm> list = new ArrayList<>();
        // An alarm is kept when the saved intent of its PendingIntent targets the given class, so
        // each service's alarms are counted separately.
        for (ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (service.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) list.add(a);
        }
        return list;
    }

    /** Sets a device zone where it is now 21:00 to 21:59, past today's daily notification times; gives the one it replaced. */
    static TimeZone eveningZone() {
        TimeZone device = TimeZone.getDefault();
        int utcHour = Instant.now().atOffset(ZoneOffset.UTC).getHour();
        // floorMod keeps the offset between -12 and +11. At 03:00 UTC, 21 - 3 + 12 = 30, 30 mod 24
        // = 6, and 6 - 12 = -6, so at UTC-6 it is 21:00 on the day before. The minutes are
        // unchanged, because only whole hours are shifted.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(21 - utcHour + 12, 24) - 12)));
        return device;
    }

    @Before
    public void setUp() {
        // Lets the lock screen toggle start its service directly.
        ShadowSettings.setCanDrawOverlays(true);
        controller = startMain();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Clicks a view of the drawer; gives the activity it started, if any. */
    static Intent click(int id) {
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // Pending started activities were drained just before, so the activity read after the
        // click can only come from this click.
        MainActivity.navigationFragment.getView().findViewById(id).performClick();
        // null when the click starts no activity.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void lockScreenToggleStartsAndStopsTheServiceOrAsksForThePermission() {
        // With overlays allowed, turning the toggle on saves the flag and starts
        // ServiceLockScreen.
        click(R.id.tg_lock_screen);
        assertTrue(new PreferenceHelper().getBooleanSPR("KEY_LOCK_SCREEN", main));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // Turning it off asks first; only the positive button clears the flag and stops the
        // service.
        click(R.id.tg_lock_screen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the main looper run what the button posted.
        settle(100);
        assertFalse(new PreferenceHelper().getBooleanSPR("KEY_LOCK_SCREEN", main));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // Without overlay permission, a click opens the system's overlay permission screen and
        // leaves the flag off.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, click(R.id.tg_lock_screen).getAction());
        assertFalse(new PreferenceHelper().getBooleanSPR("KEY_LOCK_SCREEN", main));
    }

    @Test
    public void dailyNotificationToggleSchedulesAndCancelsTheThreeAlarms() {
        // An evening zone puts 6, 12 and 18 o'clock of today in the past, so each alarm has to be
        // set for tomorrow.
        TimeZone device = eveningZone();
        click(R.id.tg_alarm);
        // This flag is saved as the text "true" or "false".
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", main));
        List<ScheduledAlarm> daily = alarms(AlarmService.class);
        assertEquals(3, daily.size());
        for (ScheduledAlarm a : daily) {
            // Calendar.getInstance uses the evening zone still in force, so the trigger hour is
            // read as the device shows it.
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.triggerAtTime);
            // Each alarm carries its hour as an extra, and that hour must match the hour the alarm
            // fires at.
            int hour = shadowOf(a.operation).getSavedIntent().getIntExtra("HOUR_OF_DAY", -1);
            assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
            assertTrue(hour == 6 || hour == 12 || hour == 18);
            assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
            // A time already past would fire at once; this check rules that out.
            assertTrue("not due at once", a.triggerAtTime > System.currentTimeMillis());
        }
        TimeZone.setDefault(device);
        click(R.id.tg_alarm);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", main));
        // Turning the toggle off removes all three alarms, not only the next one due.
        assertEquals(0, alarms(AlarmService.class).size());
    }

    @Test
    public void ongoingToggleSchedulesTheHalfHourAlarmAndCancelsTheNotification() {
        // Cleared so that the next started service read below comes from this click.
        shadowOf(app()).clearStartedServices();
        click(R.id.tg_notifi_ongoing);
        assertTrue(new PreferenceHelper().getBooleanSPR("KEY_NOTIFICATION_ONGOING", main));
        // One repeating alarm to NotificationService, every 1,800,000 ms.
        assertEquals(1, alarms(NotificationService.class).size());
        assertEquals(30 * 60 * 1000, alarms(NotificationService.class).get(0).interval);
        // The notification service is also started at once, without waiting for the first alarm.
        assertEquals(NotificationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under id 1122 so that its removal can be seen.
        nm.notify(1122, new Notification());
        click(R.id.tg_notifi_ongoing);
        assertFalse(new PreferenceHelper().getBooleanSPR("KEY_NOTIFICATION_ONGOING", main));
        assertEquals(0, alarms(NotificationService.class).size());
        // Turning the toggle off cancels the notification with that id as well as the alarm.
        assertNull(shadowOf(nm).getNotification(1122));
    }

    @Test
    public void newsAndBackgroundToggles() {
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays denied, turning news on still saves the setting and then shows a dialog.
        click(R.id.tg_daily_weather_news);
        assertTrue(WeatherNewsHelper.isNewsEnabled(main));
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Dismissed without a button, which leaves the setting on.
        ask.dismiss();
        // A second click opens a new dialog instead of switching off at once; the setting stays on
        // until that dialog's negative button is pressed.
        click(R.id.tg_daily_weather_news);
        MaterialDialog off = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(off != ask && off.isShowing());
        assertTrue(WeatherNewsHelper.isNewsEnabled(main));
        off.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(WeatherNewsHelper.isNewsEnabled(main));

        // The background flag defaults to true, so the first click turns it off; each click also
        // swaps the icon's drawable resource.
        click(R.id.tg_backround_by_weather);
        assertFalse(new PreferenceHelper().getBooleanSPR("key_auto_change_bg", main, true));
        assertEquals(R.drawable.ic_auto_change_bg_on, shadowOf(((android.widget.ImageView) main.findViewById(R.id.auto_change_bg)).getDrawable()).getCreatedFromResId());
        click(R.id.tg_backround_by_weather);
        assertTrue(new PreferenceHelper().getBooleanSPR("key_auto_change_bg", main, true));
        assertEquals(R.drawable.ic_auto_change_bg, shadowOf(((android.widget.ImageView) main.findViewById(R.id.auto_change_bg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unitSwitchesAreSavedAndThePageRedraws() {
        View page = page(main);
        // The starting value is read as Celsius, the unit the first-run Done leaves.
        String celsius = text(page, R.id.tvTemperature);
        click(R.id.tgTemperature);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", main));
        assertEquals("F", text(page, R.id.tvTypeTemperature));
        assertEquals("°F", text(page, R.id.current_temp_unit_symbol));
        // A margin of 1 allows for rounding: 28 °C gives 28 × 9 / 5 + 32 = 82.4, rounded to 82,
        // and anything from 81 to 83 passes.
        assertEquals(Math.round(Integer.parseInt(celsius) * 9 / 5.0 + 32), Integer.parseInt(text(page, R.id.tvTemperature)), 1);

        // In 24-hour form the sunrise time has no AM or PM.
        assertFalse(text(page, R.id.tvSunrise).contains("M"));
        click(R.id.tg_time_format_menu);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", main));
        // After the switch it ends in a space followed by AM or PM.
        assertTrue(text(page, R.id.tvSunrise).matches(".* [AP]M"));

        ((TextView) page.findViewById(R.id.tvWindSpeed)).setText("");
        // The wind speed text was emptied just before, so any text found after this click shows
        // that the page redrew.
        click(R.id.tgDistance);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_KM_DISTANCE", main));
        assertTrue(text(page, R.id.tvWindSpeed).length() > 0);
    }

    @Test
    public void entriesStartTheirScreens() {
        // The unit entry opens SettingActivity with key_resetting_unit set.
        Intent units = click(R.id.ll_unit_settings);
        assertEquals(SettingActivity.class.getName(), units.getComponent().getClassName());
        assertTrue(units.getBooleanExtra("key_resetting_unit", false));
        assertEquals(NotificationSetting.class.getName(), click(R.id.ll_notifi).getComponent().getClassName());
        assertEquals(MyLocationActivity.class.getName(), click(R.id.llLocation).getComponent().getClassName());
        Intent radar = click(R.id.llWeatherRadar);
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        // The radar receives the current place's name and coordinates, checked to within half a
        // degree.
        assertTrue(radar.getStringExtra("ADDRESS_NAME").contains("Hanoi"));
        assertEquals(21.0, radar.getDoubleExtra("ADDRESS_LAT", 0), 0.5);
        assertEquals(105.8, radar.getDoubleExtra("ADDRESS_LNG", 0), 0.5);
        assertEquals("market://details?id=" + main.getPackageName(), click(R.id.llRate).getDataString());
        assertTrue(click(R.id.llMoreApp).getDataString().startsWith("market://developer"));
        assertTrue(click(R.id.ll_website).getDataString().startsWith("http://app-vendor.example/privacy-policy/"));
        Intent mail = click(R.id.llfeedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("bggraph"));
        assertEquals(Intent.ACTION_SENDTO, click(R.id.llReportProblem).getAction());

        // A share target for plain-text ACTION_SEND, so the package manager can resolve the share.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.ShareActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        // The started intent wraps the share intent under EXTRA_INTENT, as a chooser does; the
        // shared text points to this package's store page.
        Intent share = click(R.id.llShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + main.getPackageName()));

        // Moves the pager off item 1; Home must bring it back there.
        main.getPager().setCurrentItem(2);
        click(R.id.llHome);
        assertEquals(1, main.getPager().getCurrentItem());
    }

    @Test
    public void removeAdsDialogButtons() {
        // The remove-ads entry starts no activity at once; it opens a dialog instead.
        assertNull(click(R.id.llRemoveAds));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button sets GET_PRO_APP_VERSION_DISABLE and opens nothing.
        assertTrue(SharedPreference.getBoolean(main, "GET_PRO_APP_VERSION_DISABLE", false));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Cleared so the second round starts from the same state.
        SharedPreference.setBoolean(main, "GET_PRO_APP_VERSION_DISABLE", false);
        click(R.id.llRemoveAds);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button sets the same flag and also opens the store page of this package
        // name with .pro appended.
        assertTrue(SharedPreference.getBoolean(main, "GET_PRO_APP_VERSION_DISABLE", false));
        assertEquals("market://details?id=" + main.getPackageName() + ".pro", shadowOf(app()).getNextStartedActivity().getDataString());
    }
}
