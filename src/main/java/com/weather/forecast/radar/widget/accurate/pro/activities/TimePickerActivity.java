/*
 * Opens on the notification slot taken from the intent extra and shows the stored hour for that
 * slot together with the minutes all slots share. Save writes both values and Cancel writes
 * nothing. Both buttons finish the activity with the same slide animation.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;

/**
 * Picks the time of one daily-notification slot, given by the extra key_time_type_notify (0
 * morning, 1 afternoon, 2 night). Save stores the slot's hour and the shared minutes where
 * NotificationSetting reads them, and returns RESULT_OK; Cancel stores nothing.
 */
public class TimePickerActivity extends AppCompatActivity {
    /**
     * HOUR_KEYS and DEFAULT_HOURS are both indexed by slot and must stay in the same order.
     */
    private static final String[] HOUR_KEYS = {"key_notiff_hour_morning", "key_notiff_hour_afternoon", "key_notiff_hour_night"};
    private static final int[] DEFAULT_HOURS = {6, 12, 18};

    private TimePicker timePicker;
    private int slot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);
        // Out-of-range extras are clamped: 5 becomes 2 and -1 becomes 0.
        slot = Math.max(0, Math.min(2, getIntent().getIntExtra("key_time_type_notify", 0)));
        timePicker = findViewById(R.id.time_picker);
        // getStringKey returns "" when nothing is stored, and parseBoolean("") is false, so the
        // picker shows the 24-hour view unless the stored text is "true".
        timePicker.setIs24HourView(!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this)));
        timePicker.setCurrentHour(PreferenceHelper.getIntSPR(HOUR_KEYS[slot], this, DEFAULT_HOURS[slot]));
        timePicker.setCurrentMinute(PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0));

        findViewById(R.id.tv_save_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.saveIntSPR(HOUR_KEYS[slot], timePicker.getCurrentHour(), TimePickerActivity.this);
                // There is one minutes key for all slots, so saving any slot also changes the
                // minutes of the other two.
                PreferenceHelper.saveIntSPR("key_notiff_minutes", timePicker.getCurrentMinute(), TimePickerActivity.this);
                setResult(RESULT_OK);
                close();
            }
        });
        findViewById(R.id.tv_cancel_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                close();
            }
        });
    }

    private void close() {
        finish();
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }
}
