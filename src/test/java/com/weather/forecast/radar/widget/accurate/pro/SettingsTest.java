/*
 * Robolectric tests that walk from the main screen's drawer into the unit settings screen and the
 * notification-time screen, then check what those screens save through PreferenceHelper, which
 * alarms they leave for AlarmService, and what the main page shows afterwards. setUp starts
 * MainActivity with DrawerTest.startMain. Each test builds the next activity from the intent that
 * a drawer click returns, and drives it by clicking its views. tearDown destroys the main activity
 * and puts back the JVM default time zone, because the alarm hours read through Calendar depend on
 * that zone.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static com.weather.forecast.radar.widget.accurate.pro.DrawerTest.alarms;
import static com.weather.forecast.radar.widget.accurate.pro.DrawerTest.click;
import static com.weather.forecast.radar.widget.accurate.pro.DrawerTest.page;
import static com.weather.forecast.radar.widget.accurate.pro.DrawerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.weather.forecast.radar.widget.accurate.pro.activities.NotificationSetting;
import com.weather.forecast.radar.widget.accurate.pro.activities.SettingActivity;
import com.weather.forecast.radar.widget.accurate.pro.activities.TimePickerActivity;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.service.AlarmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The unit settings and the notification times, opened from the drawer of the main
 * screen.
 */
public class SettingsTest extends AppTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Captured when the test instance is built, before any test body runs, so tearDown can restore
     * the default zone whatever a test set it to.
     */
    private final TimeZone device = TimeZone.getDefault();

    @Before
    public void setUp() {
        controller = DrawerTest.startMain();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TimeZone.setDefault(device);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, checking a
     * view before its children. It returns null when nothing matches, so a caller that clicks the
     * result would throw a NullPointerException.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void unitChangedInTheDrawersSettingsShowsOnThePage() {
        Intent units = click(R.id.ll_unit_settings);
        // The main activity is paused while the settings screen is in front, as Android would do,
        // and is resumed only after settings is destroyed, so the page rereads the unit on resume.
        controller.pause();
        ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class, units).setup();
        SettingActivity setting = sc.get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.ll_lockscreen).getVisibility());
        assertEquals("C", text(setting.findViewById(R.id.main_view), R.id.txt_temp_setting));
        setting.findViewById(R.id.layout_temp_setting).performClick();
        // The unit popup offers its choices as labelled text views, so the Fahrenheit choice is
        // found by its label and clicked.
        find(setting.findViewById(R.id.popup_parrent), setting.getString(R.string.F)).performClick();
        setting.findViewById(R.id.tvDone).performClick();
        assertTrue(setting.isFinishing());
        sc.pause().stop().destroy();
        controller.resume();
        // The unit is stored as the string "true" or "false", not as a boolean, and the page then
        // labels temperatures "F".
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", main));
        assertEquals("F", text(page(main), R.id.tvTypeTemperature));
    }

    /**
     * Matches alarms by the HOUR_OF_DAY extra of each PendingIntent. The -1 default never equals
     * an hour from 0 to 23, so alarms without the extra are skipped, and the result is null when
     * no alarm carries that hour.
     */
    private static ScheduledAlarm alarmFor(int hour) {
        for (ScheduledAlarm a : alarms(AlarmService.class)) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("HOUR_OF_DAY", -1) == hour) return a;
        }
        return null;
    }

    /**
     * Converts the trigger time into a Calendar field in the current default time zone. For
     * example, HOUR_OF_DAY gives 18 for an alarm set at 6 PM local time.
     */
    private static int at(ScheduledAlarm a, int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a.triggerAtTime);
        return c.get(field);
    }

    private NotificationSetting openNotificationSetting() {
        // setup() takes the activity through create, start and resume, so its views and toggle
        // state are ready to click.
        return Robolectric.buildActivity(NotificationSetting.class, click(R.id.ll_notifi)).setup().get();
    }

    @Test
    public void toggleSchedulesTheThreeTimesAndOffCancelsThem() {
        NotificationSetting ns = openNotificationSetting();
        DrawerTest.eveningZone();
        View root = ns.getWindow().getDecorView();
        assertEquals("6:00 AM", text(root, R.id.tv_morning_time));
        assertEquals("12:00 PM", text(root, R.id.tv_afternoon_time));
        assertEquals("6:00 PM", text(root, R.id.tv_night_time));
        // The first click turns daily notifications on, which both saves the flag and schedules
        // one alarm per slot.
        ns.findViewById(R.id.toggle_notiff_show).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", ns));
        assertEquals(3, alarms(AlarmService.class).size());
        for (int hour : new int[]{6, 12, 18}) {
            assertEquals(hour, at(alarmFor(hour), Calendar.HOUR_OF_DAY));
            // Each slot must be set for its next occurrence. A slot whose time has already passed
            // today has to land on a later day, not fire at once.
            assertTrue("not due at once", alarmFor(hour).triggerAtTime > System.currentTimeMillis());
        }
        assertEquals(View.VISIBLE, ns.findViewById(R.id.notif_time_info).getVisibility());

        ns.findViewById(R.id.toggle_notiff_show).performClick();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", ns));
        // The second click cancels all three alarms, not just the setting, and hides the time
        // rows.
        assertEquals(0, alarms(AlarmService.class).size());
        assertEquals(View.GONE, ns.findViewById(R.id.notif_time_info).getVisibility());
    }

    /** Picks a time in TimePickerActivity for the slot the row opens it for, and hands the result back. */
    private static void pick(NotificationSetting ns, int row, int hour, int minute) {
        ns.findViewById(row).performClick();
        // The row click starts TimePickerActivity for a result, and that same request intent is
        // passed to the picker so it knows which slot it edits.
        Intent request = shadowOf(ns).getNextStartedActivityForResult().intent;
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, request).setup().get();
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentHour(hour);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentMinute(minute);
        picker.findViewById(R.id.tv_save_time).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not route results back by itself, so the picker's result code and
        // intent are handed to the settings activity as onActivityResult would receive them.
        shadowOf(ns).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void pickedTimeIsShownAndScheduled() {
        NotificationSetting ns = openNotificationSetting();
        ns.findViewById(R.id.toggle_notiff_show).performClick();
        pick(ns, R.id.layout_morning_notify, 7, 5);
        View root = ns.getWindow().getDecorView();
        assertEquals("7:05 AM", text(root, R.id.tv_morning_time));
        // Picking 7:05 for the morning also changes the afternoon row's minute, which becomes
        // 12:05.
        assertEquals("12:05 PM", text(root, R.id.tv_afternoon_time));
        ScheduledAlarm morning = alarmFor(7);
        assertEquals(7, at(morning, Calendar.HOUR_OF_DAY));
        // The morning alarm fires in hour 7, with the minute 6 to 10 minutes after the 05 shown,
        // somewhere from 11 to 15.
        assertTrue(at(morning, Calendar.MINUTE) >= 11 && at(morning, Calendar.MINUTE) <= 15);
        // The old 6 o'clock alarm is replaced rather than kept beside the new one.
        assertNull(alarmFor(6));

        pick(ns, R.id.layout_night_notify, 0, 30);
        // Hour 0 is shown in the 12-hour form as 12:30 AM. The count stays at three because the
        // night alarm is replaced.
        assertEquals("12:30 AM", text(root, R.id.tv_night_time));
        assertEquals(0, at(alarmFor(0), Calendar.HOUR_OF_DAY));
        assertEquals(3, alarms(AlarmService.class).size());

        ns.findViewById(R.id.layout_afternoon_notify).performClick();
        Intent request = shadowOf(ns).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(TimePickerActivity.class, request).setup().get();
        // Cancel finishes the picker with RESULT_CANCELED and its result is never delivered, so
        // the afternoon hour keeps its default of 12.
        picker.findViewById(R.id.tv_cancel_time).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals(12, PreferenceHelper.getIntSPR("key_notiff_hour_afternoon", ns, 12));
    }
}
