/*
 * Settings screen for three daily notification times (morning, afternoon, night) and a switch for
 * the daily notification. Each time row opens TimePickerActivity with type 0, 1 or 2 under request
 * 1990. On return the labels are redrawn from PreferenceHelper and, if the switch is on, the
 * alarms are rescheduled. The switch saves KEY_DAILY_NOTIFICATION as a string and cancels or
 * recreates three daily AlarmManager alarms, with request codes 111 to 113, that start
 * AlarmService. All three times share one minutes key.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.service.AlarmService;
import com.weather.forecast.radar.widget.accurate.pro.util.DeviceUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.FeatureChecker;

import java.util.Calendar;
import java.util.Random;

import common.ui.window.WindowStyleHelper;

public class NotificationSetting extends AppCompatActivity {
    private LinearLayout morningLayout, afternoonLayout, nightLayout;
    private TextView morningTimeText, afternoonTimeText, nightTimeText;
    private ToggleButton notificationToggle;
    private FeatureChecker featureChecker;
    private Toolbar toolbar;

    public NotificationSetting() {
    }

    /**
     * Builds PendingIntents with the same service class and request codes as scheduleAlarm. Intent
     * matching ignores extras, so these match the scheduled ones although they lack HOUR_OF_DAY;
     * FLAG_CANCEL_CURRENT also cancels the old pending intents.
     */
    private void cancelAlarms() {
        Intent intent = new Intent(this, AlarmService.class);
        PendingIntent pendingIntent1 = PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pendingIntent2 = PendingIntent.getService(this, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pendingIntent3 = PendingIntent.getService(this, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent1);
        alarmManager.cancel(pendingIntent2);
        alarmManager.cancel(pendingIntent3);
    }

    /**
     * Hours default to 6, 12 and 18 and share one minutes key. One random extra of 0 to 4 minutes
     * (nextInt(5)) and one random second of 0 to 58 (nextInt(59)) are drawn and used for all three
     * alarms. With 0 stored minutes and a draw of 3, morning fires at 6:09.
     */
    private void scheduleAlarms() {
        int morningHour = PreferenceHelper.getIntSPR("key_notiff_hour_morning", this, 6);
        int morningMins = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        int afternoonHour = PreferenceHelper.getIntSPR("key_notiff_hour_afternoon", this, 12);
        int afternoonMins = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        int nightHour = PreferenceHelper.getIntSPR("key_notiff_hour_night", this, 18);
        int nightMins = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        int mins = new Random().nextInt(5);
        int secs = new Random().nextInt(59);
        morningMins += 6 + mins;
        afternoonMins += 6 + mins;
        nightMins += 6 + mins;
        // Minutes are capped at 59 rather than carried into the next hour: a stored 55 plus 6 plus
        // 3 gives 64, which becomes 59.
        if (morningMins > 59) {
            morningMins = 59;
        }

        if (afternoonMins > 59) {
            afternoonMins = 59;
        }

        if (nightMins > 59) {
            nightMins = 59;
        }

        this.scheduleAlarm(111, morningHour, morningMins, secs);
        this.scheduleAlarm(112, afternoonHour, afternoonMins, secs);
        this.scheduleAlarm(113, nightHour, nightMins, secs);
    }

    /**
     * The request code identifies the slot, so scheduling the same ID again replaces the earlier
     * alarm through FLAG_CANCEL_CURRENT. AlarmService receives the hour as HOUR_OF_DAY.
     */
    private void scheduleAlarm(int alarmID, int hour, int mins, int sec) {
        Intent intent = new Intent(this, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        PendingIntent pendingIntent = PendingIntent.getService(this, alarmID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        // The trigger is today's date at the given time, or tomorrow's once that time has passed,
        // then it repeats every INTERVAL_DAY.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, mins);
        calendar.set(Calendar.SECOND, sec);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP fires on wall-clock time and wakes the device; from API 19 the system treats
        // setRepeating as inexact, so delivery can drift.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Labels show the stored times without the 6 to 10 minute offset that scheduleAlarms adds, so
     * a label of 6:00 AM fires between 6:06 and 6:10. The same pattern repeats for each of the
     * three slots.
     */
    private void updateTimeLabels() {
        int hour = PreferenceHelper.getIntSPR("key_notiff_hour_morning", this, 6);
        int mins = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        String minString = "00";
        // With 0 minutes the default "00" stays; values below 10 get a leading zero, for example 5
        // becomes "05".
        if (mins != 0) {
            minString = (mins < 10 ? "0" : "") + mins;
        }

        String amPm = "PM";
        // Hours from 12 are reduced and marked PM, hour 0 and 12 show as 12. For example 18 shows
        // as 6 PM and 0 as 12 AM. Minutes always show two digits.
        if (hour >= 12) {
            hour %= 12;
        } else {
            amPm = "AM";
        }

        this.morningTimeText.setText((hour == 0 ? 12 : hour) + ":" + minString + " " + amPm);
        hour = PreferenceHelper.getIntSPR("key_notiff_hour_afternoon", this, 12);
        mins = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        minString = "00";
        if (mins != 0) {
            minString = (mins < 10 ? "0" : "") + mins;
        }

        amPm = "PM";
        // The afternoon default of 12 becomes 0 after the modulo and is shown as 12:00 PM.
        if (hour >= 12) {
            hour %= 12;
        } else {
            amPm = "AM";
        }

        this.afternoonTimeText.setText((hour == 0 ? 12 : hour) + ":" + minString + " " + amPm);
        hour = PreferenceHelper.getIntSPR("key_notiff_hour_night", this, 18);
        mins = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        minString = "00";
        if (mins != 0) {
            minString = (mins < 10 ? "0" : "") + mins;
        }

        amPm = "PM";
        if (hour >= 12) {
            hour %= 12;
        } else {
            amPm = "AM";
        }

        this.nightTimeText.setText((hour == 0 ? 12 : hour) + ":" + minString + " " + amPm);

        // The toggle is made clickable only when the feature is enabled; otherwise its layout
        // setting is left unchanged.
        if (this.featureChecker.isEnabled()) {
            notificationToggle.setClickable(true);
        }

        // The flag is stored as the text "true" or "false"; a missing value parses as false, which
        // unchecks the toggle and hides the time info.
        boolean notifFlag = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", this));
        notificationToggle.setChecked(notifFlag);
        if (notifFlag) {
            this.findViewById(R.id.notif_time_info).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.notif_time_info).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Labels refresh on any return, whatever the request or result code; a picked time also
        // moves the alarms while they are on.
        this.updateTimeLabels();
        if (resultCode == RESULT_OK && notificationToggle.isChecked()) {
            this.scheduleAlarms();
        }
    }

    @Override
    public void onBackPressed() {
        // The slide transition is set after super so it applies to the closing of this activity.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        WindowStyleHelper.setStatusBarColor(this, Color.TRANSPARENT);
        this.setContentView(R.layout.activity_notification_setting);
        // The overlay view is set to the status bar height to fill the space behind the
        // transparent bar.
        LinearLayout statusBarOverlay = this.findViewById(R.id.status_bar_overlay);
        LinearLayout.LayoutParams statusBarOverlayParams = (LinearLayout.LayoutParams) statusBarOverlay.getLayoutParams();
        statusBarOverlayParams.height = DeviceUtils.getStatusBarHeight(this);
        statusBarOverlay.setLayoutParams(statusBarOverlayParams);
        this.featureChecker = new FeatureChecker(this.getApplicationContext());
        this.morningLayout = this.findViewById(R.id.layout_morning_notify);
        this.afternoonLayout = this.findViewById(R.id.layout_afternoon_notify);
        this.nightLayout = this.findViewById(R.id.layout_night_notify);
        this.morningTimeText = this.findViewById(R.id.tv_morning_time);
        this.afternoonTimeText = this.findViewById(R.id.tv_afternoon_time);
        this.nightTimeText = this.findViewById(R.id.tv_night_time);
        this.notificationToggle = this.findViewById(R.id.toggle_notiff_show);
        // Labels and the toggle are set before the listener is attached, so setChecked here does
        // not save or reschedule anything when the screen opens.
        this.updateTimeLabels();
        // All three rows share request code 1990, and only the type extra (0 morning, 1 afternoon,
        // 2 night) tells the picker which time to edit.
        this.morningLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                intent.putExtra("key_time_type_notify", 0);
                NotificationSetting.this.startActivityForResult(intent, 1990);
                NotificationSetting.this.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });
        this.afternoonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                intent.putExtra("key_time_type_notify", 1);
                NotificationSetting.this.startActivityForResult(intent, 1990);
                NotificationSetting.this.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });
        this.nightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                intent.putExtra("key_time_type_notify", 2);
                NotificationSetting.this.startActivityForResult(intent, 1990);
                NotificationSetting.this.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });
        this.toolbar = this.findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationSetting.this.onBackPressed();
            }
        });
        // Without the feature the listener is never attached, so changing the toggle saves nothing
        // and schedules no alarms.
        if (this.featureChecker.isEnabled()) {
            this.notificationToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "" + isChecked, NotificationSetting.this);
                    if (isChecked) {
                        // The old alarms are cleared before three new ones are set from the stored
                        // times.
                        NotificationSetting.this.cancelAlarms();
                        NotificationSetting.this.scheduleAlarms();
                        NotificationSetting.this.findViewById(R.id.notif_time_info).setVisibility(View.VISIBLE);
                    } else {
                        NotificationSetting.this.cancelAlarms();
                        NotificationSetting.this.findViewById(R.id.notif_time_info).setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
