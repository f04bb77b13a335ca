/*
 * Shows a settings screen for temperature, time format, precipitation, wind speed and pressure
 * units, plus switches for the daily notification, the ongoing notification and the lock screen.
 * Choices are kept in a Settings object and are only written to preferences when Done is tapped.
 * On creation the screen either sends a returning user straight to MainActivity or loads the saved
 * values into its views; the "key_resetting_unit" extra turns that redirect off. Each unit row
 * opens a dropdown built as a tooltip, and five nullable ToolTipView fields track which one is
 * open. Done saves everything, schedules or cancels AlarmManager alarms for the two notification
 * kinds, notifies the cache listeners and finishes.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.utility.RuntimePermissions;
import com.weather.forecast.radar.widget.accurate.pro.MainActivity;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DeviceUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.FeatureChecker;
import com.weather.forecast.radar.widget.accurate.pro.models.LocationNetwork;
import com.weather.forecast.radar.widget.accurate.pro.models.Settings;
import com.weather.forecast.radar.widget.accurate.pro.network.LocationFetcher;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.service.AlarmService;
import com.weather.forecast.radar.widget.accurate.pro.service.NotificationService;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig.ActivityTracker;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig.ForecastCache;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig.HourlyCache;
import lib.ui.window.WindowStyleHelper;

import java.util.Calendar;
import java.util.Random;

/**
 * Implements the tooltip click listener so that when the user taps a shown tooltip, the field that
 * tracks it is set back to null.
 */
public class SettingActivity extends AppBaseActivity implements
        ToolTipView.OnToolTipViewClickedListener {

    /**
     * Parent layout that hosts every dropdown tooltip; onCreate makes it visible before any row
     * can be clicked.
     */
    private ToolTipRelativeLayout tooltipParent;
    private TextView tempText;
    private TextView timeText;
    private TextView precipitationText;
    private TextView pressureText;
    private TextView windSpeedText;

    private LinearLayout tempSettingLayout;
    private LinearLayout timeSettingLayout;
    private LinearLayout precipitationSettingLayout;
    private LinearLayout windSpeedSettingLayout;
    private LinearLayout pressureSettingLayout;

    /**
     * Each tooltip field is non-null only while its dropdown is on screen. The row click handlers
     * test for null to decide whether to open the dropdown or close it.
     */
    private ToolTipView tempTooltip;
    private ToolTipView timeTooltip;
    private ToolTipView precipitationTooltip;
    private ToolTipView pressureTooltip;
    private ToolTipView windSpeedTooltip;
    /**
     * These two toggles are made clickable only when featureChecker reports enabled;
     * loadSavedSettings still sets their checked state either way.
     */
    ToggleButton dailyNotificationToggle;
    ToggleButton ongoingNotificationToggle;
    private ToggleButton lockScreenToggle;
    private ScrollView settingScroll;
    private Toolbar toolbar;
    private LinearLayout mainView;
    private LinearLayout statusBarOverlay;
    /**
     * True when the launching intent carries "key_resetting_unit" as true. It skips the
     * remembered-settings redirect and, in loadSavedSettings, hides the lock-screen, notification
     * and status-bar rows and shows the toolbar.
     */
    private boolean isResetting = false;
    /**
     * Assigned only when onCreate continues past the redirect check; Done consults it twice before
     * touching the notification alarms.
     */
    private FeatureChecker featureChecker;

    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Working copy of every choice on the screen. loadSavedSettings fills it from preferences, the
     * toggle listeners and dropdown options overwrite single fields, and only the Done handler
     * persists it.
     */
    private Settings settings = new Settings();

    /**
     * Metoda onCreate este apelată în momentul în care activitatea este
     * inițializată pentru prima dată. Ea primește un parametru Bundle
     * care conține starea anterioară a activității, dacă aceasta a fost
     * reconstruită de sistem. Această metodă este utilizată pentru a
     * seta interfața inițială a aplicației, a inițializa datele necesare
     * și a configura toate elementele necesare pentru activitate sa
     * să funcționeze corect.
     *
     * @param savedInstanceState Pachetul care conține datele salvate de la ultima
     *                           sesiune, dacă există.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure while styling the window is printed and ignored, so the layout below is
            // still set.
            WindowStyleHelper.apply(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_setting);
        try {
            // With no extras, getExtras() returns null and the call throws; the exception is
            // ignored and isResetting stays false. A Bundle without the key also gives false from
            // getBoolean.
            isResetting = this.getIntent().getExtras().getBoolean("key_resetting_unit");
        } catch (Exception ignored) {
        }
        // Reset mode always shows the screen. Otherwise redirectIfRemembered may start
        // MainActivity and finish this activity, and returning here skips every findViewById and
        // listener below.
        if (!isResetting && redirectIfRemembered()) {
            return;
        }
        featureChecker = new FeatureChecker(this.getActivityContext());
        TextView doneButton = findViewById(R.id.tvDone);
        lockScreenToggle = findViewById(R.id.tgLock_settings);

        tempSettingLayout = findViewById(R.id.layout_temp_setting);
        timeSettingLayout = findViewById(R.id.layout_time_setting);
        precipitationSettingLayout = findViewById(R.id.layout_precipitation_setting_setting);
        windSpeedSettingLayout = findViewById(R.id.layout_wind_speed_setting_setting);
        pressureSettingLayout = findViewById(R.id.layout_pressure_setting);

        dailyNotificationToggle = findViewById(R.id.tgNotifi_settings);
        ongoingNotificationToggle = findViewById(R.id.tg_notifi_second_settings);

        tempText = findViewById(R.id.txt_temp_setting);
        timeText = findViewById(R.id.txt_time_setting);
        precipitationText = findViewById(R.id.txt_precipitation_setting);
        windSpeedText = findViewById(R.id.txt_wind_speed_setting);
        pressureText = findViewById(R.id.txt_pressure_setting);
        settingScroll = findViewById(R.id.setting_scroll);
        toolbar = findViewById(R.id.toolbar);
        mainView = findViewById(R.id.main_view);
        statusBarOverlay = findViewById(R.id.status_bar_overlay);

        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on without overlay permission asks for it. The answer comes
                // back through onActivityResult, which turns the switch off again if the
                // permission is still missing. settings.isLockScreen takes isChecked in both
                // cases.
                if (isChecked && !RuntimePermissions.checkOverlayPermission(SettingActivity.this)) {
                    AppUtils.requestLockScreenPermission(SettingActivity.this);
                }
                settings.isLockScreen = isChecked;
            }
        });
        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Toggling closes any open dropdown first, then records the new state; nothing is
                // saved until Done.
                dismissTooltips();
                settings.isDailyNotification = isChecked;
            }
        });

        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dismissTooltips();
                settings.isOngoingNotification = isChecked;
            }
        });

        // When the feature is not enabled the two notification toggles ignore taps, so their
        // stored state can only change on a device where the check passes.
        if (featureChecker.isEnabled()) {

            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setClickable(true);

        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setClickable(false);
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity is started before the preferences are written. All saves below
                // still run inside this same click, before finish().
                Intent mainActivityIntent = new Intent(getActivityContext(), MainActivity.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                // KEY_FIRT_SETTINGS and KEY_REMEMBER are written together. The string "true" in
                // KEY_REMEMBER is what makes redirectIfRemembered skip this screen on later
                // launches.
                preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
                PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", AppBaseActivity.getInstance());
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getActivityContext());
                // Time format, distance, Fahrenheit and daily notification are stored as the
                // strings "true" or "false" by concatenation, because loadSavedSettings reads them
                // back with Boolean.parseBoolean. Lock screen and ongoing notification use the
                // boolean store instead, and their reads must match.
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "" + settings.isTimeFormat12, AppBaseActivity.getInstance());
                PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "" + settings.isDistanceKm, AppBaseActivity.getInstance());
                PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "" + settings.isTemperatureF, AppBaseActivity.getInstance());
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getActivityContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "" + settings.isDailyNotification, getActivityContext());
                preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getActivityContext());
                // The current-location flag is written as true on every Done, whatever was stored
                // before.
                preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
                // Units are saved as the indices the dropdowns assign. Precipitation: 0 mm, 1
                // inch. Wind speed: 0 km, 1 mi, 2 the distance_mpers label. Pressure: 0 mmHg, 1
                // hPa, 2 atm, 3 mbar. For example, picking atm saves key_pressure_unit = 2.
                PreferenceHelper.saveIntSPR("key_precipitation_unit", settings.precipitationUnit, SettingActivity.this);
                PreferenceHelper.saveIntSPR("key_wind_speed_unit", settings.windSpeedUnit, SettingActivity.this);
                PreferenceHelper.saveIntSPR("key_pressure_unit", settings.pressureUnit, SettingActivity.this);
                // Daily alarms are scheduled or cancelled only when the feature check passes;
                // otherwise a toast asks the user to enable notifications and any alarms already
                // set stay as they are.
                if (featureChecker.isEnabled()) {
                    if (settings.isDailyNotification) {
                        scheduleDailyAlarms();
                    } else {
                        cancelDailyAlarms();
                    }
                } else {
                    Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
                // Same check for the ongoing notification. When it fails, this branch queues the
                // same toast as the daily branch above.
                if (featureChecker.isEnabled()) {

                    if (settings.isOngoingNotification) {
                        startOngoingNotification();
                    } else {
                        cancelOngoingNotification();
                    }
                } else {
                    Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
                // Open screens are told after the new units are saved, so they redraw in the new
                // units.
                HourlyCache.notifyListeners();
                ActivityTracker.notifyListeners();
                ForecastCache.notifyListeners();
                // finish() comes after all saves and notifications. The transition set right after
                // it applies to closing this screen.
                finish();
                overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
            }
        });

        // Every dropdown is attached to this layout, so it has to be visible before the first row
        // click.
        tooltipParent = findViewById(R.id.popup_parrent);
        tooltipParent.setVisibility(View.VISIBLE);

        // Tapping the row when its dropdown is closed first closes any other dropdown and then
        // opens this one. Tapping it while open removes the tooltip and clears the field, so two
        // taps close it.
        tempSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tempTooltip == null) {
                    dismissTooltips();
                    showTemperatureDropdown();
                } else {
                    tempTooltip.remove();
                    tempTooltip = null;
                }
            }
        });

        // Same open-or-close pattern for the time format row, keyed on timeTooltip.
        timeSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeTooltip == null) {
                    dismissTooltips();
                    showTimeFormatDropdown();
                } else {
                    timeTooltip.remove();
                    timeTooltip = null;
                }
            }
        });

        // Same pattern for precipitation, keyed on precipitationTooltip.
        precipitationSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (precipitationTooltip == null) {
                    dismissTooltips();
                    showPrecipitationDropdown();
                } else {
                    precipitationTooltip.remove();
                    precipitationTooltip = null;
                }
            }
        });

        // Same pattern for wind speed, keyed on windSpeedTooltip.
        windSpeedSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (windSpeedTooltip == null) {
                    dismissTooltips();
                    showWindSpeedDropdown();
                } else {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        // Same pattern for pressure, keyed on pressureTooltip.
        pressureSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pressureTooltip == null) {
                    dismissTooltips();
                    showPressureDropdown();
                } else {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        // A tap on the background outside the rows closes whatever dropdown is open.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTooltips();
            }
        });

        // Any scroll change of the settings list closes open dropdowns, so no tooltip stays on
        // screen while the rows under it move.
        settingScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                dismissTooltips();
            }
        });

        // Runs last because it needs every view found and every listener attached. Its setChecked
        // calls trigger the toggle listeners when the state changes, so a saved lock-screen value
        // of true without overlay permission opens the permission request on load.
        loadSavedSettings();
    }

    /**
     * Pornește detectarea locației de fiecare dată când activitatea
     * revine în prim-plan.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A new LocationFetcher is built on each resume, so every return to this screen starts a
        // fresh detection.
        new LocationFetcher(this).detectLocation(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Afișează tooltip-ul pentru a le permite utilizatorului să aleagă preferințele de
     * temperatură (Celsius sau Fahrenheit)
     */
    private void showTemperatureDropdown() {
        // The dropdown is rebuilt on each opening as a vertical list of TextViews, one per option.
        // Choosing an option copies its text to the row label, sets the matching settings field
        // and removes the tooltip.
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        TextView cOption = new TextView(this);
        cOption.setText(getString(R.string.C));
        cOption.setTextColor(Color.parseColor("#051923"));
        cOption.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(cOption);
        cOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempText.setText(cOption.getText());
                // Celsius maps to isTemperatureF = false and Fahrenheit to true; loadSavedSettings
                // picks the same labels from the saved flag.
                settings.isTemperatureF = false;
                if (tempTooltip != null) {
                    tempTooltip.remove();
                    tempTooltip = null;
                }
            }
        });

        TextView fOption = new TextView(this);
        fOption.setText(getString(R.string.F));
        fOption.setTextColor(Color.parseColor("#051923"));
        dropdownLayout.addView(fOption);
        fOption.setPadding(50, 10, 50, 10);
        fOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempText.setText(fOption.getText());
                settings.isTemperatureF = true;
                if (tempTooltip != null) {
                    tempTooltip.remove();
                    tempTooltip = null;
                }
            }
        });

        ToolTip builder = new ToolTip();
        builder.withContentView(dropdownLayout);
        // The tooltip is anchored to the row's dropdown arrow image. Registering this activity as
        // its listener lets onToolTipViewClicked clear tempTooltip when the tooltip itself is
        // tapped.
        tempTooltip = tooltipParent.showToolTipForView(builder, findViewById(R.id.img_temp_dropdown));
        tempTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Afișează tooltip-ul pentru ca utilizatorul să poată alege formatul orei
     * dorit (format de 12 ore sau de 24 ore).
     */

    private void showTimeFormatDropdown() {
        // Built the same way as the temperature dropdown, with two options.
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        TextView option1 = new TextView(this);
        option1.setText(getString(R.string.TwelveHour));
        option1.setTextColor(Color.parseColor("#051923"));
        option1.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(option1);
        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeText.setText(option1.getText());
                // The 12-hour option sets isTimeFormat12 = true and the 24-hour option sets false;
                // a missing saved value reads as false, that is, 24-hour.
                settings.isTimeFormat12 = true;
                if (timeTooltip != null) {
                    timeTooltip.remove();
                    timeTooltip = null;
                }
            }
        });

        TextView option2 = new TextView(this);
        option2.setText(getString(R.string.TwentyFourHour));
        option2.setTextColor(Color.parseColor("#051923"));
        dropdownLayout.addView(option2);
        option2.setPadding(50, 10, 50, 10);
        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeText.setText(option2.getText());
                settings.isTimeFormat12 = false;
                if (timeTooltip != null) {
                    timeTooltip.remove();
                    timeTooltip = null;
                }
            }
        });

        ToolTip builder = new ToolTip();
        builder.withContentView(dropdownLayout);
        // Anchored to the time row's arrow; the listener clears timeTooltip on a tap.
        timeTooltip = tooltipParent.showToolTipForView(builder, findViewById(R.id.img_time_dropdown));
        timeTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Afiseaza tooltip-ul pentru a permite utilizatorului sa aleaga unitatile
     * de viteza a vantului
     */
    private void showWindSpeedDropdown() {
        // Three options here; their indices 0, 1, 2 follow the order in which they are added.
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        TextView kmOption = new TextView(this);
        kmOption.setText(getString(R.string.distance_km));
        kmOption.setTextColor(Color.parseColor("#051923"));
        kmOption.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(kmOption);
        kmOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedText.setText(kmOption.getText());
                // 0 is the km label. loadSavedSettings shows the km label for 0 and for any value
                // other than 1 or 2.
                settings.windSpeedUnit = 0;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        TextView mileOption = new TextView(this);
        mileOption.setText(getString(R.string.distance_mi));
        mileOption.setTextColor(Color.parseColor("#051923"));
        dropdownLayout.addView(mileOption);
        mileOption.setPadding(50, 10, 50, 10);
        mileOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedText.setText(mileOption.getText());
                // 1 is the mile label.
                settings.windSpeedUnit = 1;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        TextView mpersOption = new TextView(this);
        mpersOption.setText(getString(R.string.distance_mpers));
        mpersOption.setTextColor(Color.parseColor("#051923"));
        dropdownLayout.addView(mpersOption);
        mpersOption.setPadding(50, 10, 50, 10);
        mpersOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedText.setText(mpersOption.getText());
                // 2 is the distance_mpers label.
                settings.windSpeedUnit = 2;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        ToolTip builder = new ToolTip();
        builder.withContentView(dropdownLayout);
        windSpeedTooltip = tooltipParent.showToolTipForView(builder, findViewById(R.id.img_wind_speed_dropdown));
        windSpeedTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Afișează tooltip-ul pentru a permite utilizatorului să aleagă unitățile
     * de măsură dorite (mm sau inchi).
     */

    private void showPrecipitationDropdown() {
        // Two options, indices 0 and 1.
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        TextView mmOption = new TextView(this);
        mmOption.setText(getString(R.string.mm_str));
        mmOption.setTextColor(Color.parseColor("#051923"));
        mmOption.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(mmOption);
        mmOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                precipitationText.setText(mmOption.getText());
                // 0 is mm. loadSavedSettings shows inch for any nonzero value, so only 0 gives mm.
                settings.precipitationUnit = 0;
                if (precipitationTooltip != null) {
                    precipitationTooltip.remove();
                    precipitationTooltip = null;
                }
            }
        });

        TextView inchOption = new TextView(this);
        inchOption.setText(getString(R.string.inch_str));
        inchOption.setTextColor(Color.parseColor("#051923"));
        dropdownLayout.addView(inchOption);
        inchOption.setPadding(50, 10, 50, 10);
        inchOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                precipitationText.setText(inchOption.getText());
                // 1 is inch.
                settings.precipitationUnit = 1;
                if (precipitationTooltip != null) {
                    precipitationTooltip.remove();
                    precipitationTooltip = null;
                }
            }
        });

        ToolTip builder = new ToolTip();
        builder.withContentView(dropdownLayout);
        precipitationTooltip = tooltipParent.showToolTipForView(builder, findViewById(R.id.img_precipitation_dropdown));
        precipitationTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Afișează tooltip-ul pentru a permite utilizatorului să aleagă unitatea
     * de presiune dorita.
     */
    private void showPressureDropdown() {
        // Four options, indices 0 to 3. When nothing is saved, loadSavedSettings defaults to 1,
        // which is hPa.
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        TextView mmHgOption = new TextView(this);
        mmHgOption.setText(getString(R.string.mmhg_str));
        mmHgOption.setTextColor(Color.parseColor("#051923"));
        mmHgOption.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(mmHgOption);
        mmHgOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(mmHgOption.getText());
                // 0 is mmHg.
                settings.pressureUnit = 0;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        TextView hPaOption = new TextView(this);
        hPaOption.setText(getString(R.string.hpa_str));
        hPaOption.setTextColor(Color.parseColor("#051923"));
        dropdownLayout.addView(hPaOption);
        hPaOption.setPadding(50, 10, 50, 10);
        hPaOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(hPaOption.getText());
                // 1 is hPa.
                settings.pressureUnit = 1;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        TextView atmOption = new TextView(this);
        atmOption.setText(getString(R.string.atm_str));
        atmOption.setTextColor(Color.parseColor("#051923"));
        dropdownLayout.addView(atmOption);
        atmOption.setPadding(50, 10, 50, 10);
        atmOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(atmOption.getText());
                // 2 is atm.
                settings.pressureUnit = 2;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        TextView mbarOption = new TextView(this);
        mbarOption.setText(getString(R.string.mbar_str));
        mbarOption.setTextColor(Color.parseColor("#051923"));
        dropdownLayout.addView(mbarOption);
        mbarOption.setPadding(50, 10, 50, 10);
        mbarOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(mbarOption.getText());
                // 3 is mbar.
                settings.pressureUnit = 3;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        ToolTip builder = new ToolTip();
        builder.withContentView(dropdownLayout);
        pressureTooltip = tooltipParent.showToolTipForView(builder, findViewById(R.id.img_pressure_dropdown));
        pressureTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Elimină toate tooltip-urile care au fost deschise.
     */
    private void dismissTooltips() {

        // Each open tooltip is removed and its field set to null. When none is open, the call does
        // nothing, so every listener can call it freely before opening or recording.
        if (tempTooltip != null) {
            tempTooltip.remove();
            tempTooltip = null;
        }
        if (timeTooltip != null) {
            timeTooltip.remove();
            timeTooltip = null;
        }
        if (precipitationTooltip != null) {
            precipitationTooltip.remove();
            precipitationTooltip = null;
        }
        if (windSpeedTooltip != null) {
            windSpeedTooltip.remove();
            windSpeedTooltip = null;
        }
        if (pressureTooltip != null) {
            pressureTooltip.remove();
            pressureTooltip = null;
        }
    }

    /**
     * Dacă setările au fost deja salvate, deschide activitatea principală
     * și închide această activitate.
     *
     * @return returneaza o valoare booleana pentru a marca daca s-a facut redirectionarea sau nu.
     */
    private boolean redirectIfRemembered() {
        // Boolean.parseBoolean gives true only for "true" in any letter case and false for null. A
        // missing KEY_REMEMBER therefore keeps the user on this screen.
        boolean rememberMe = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));

        if (rememberMe) {
            final Intent mainActivityIntent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TOP starts MainActivity, clearing any instance above it in its
            // task.
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // When the screen was opened with KEY_LOCATION_WIDGET, that string is passed on and
            // KEY_HAS_WIDGET is set to true, so MainActivity receives the widget's location.
            if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                mainActivityIntent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                mainActivityIntent.putExtra("KEY_HAS_WIDGET", true);
            }
            // The start itself has no animation; the transition set after finish() applies to
            // leaving this screen.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mainActivityIntent);
            finish();
            overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
        } else {
            // Without the remembered flag, onFirstLaunch runs each time this screen opens outside
            // reset mode, until Done writes KEY_REMEMBER.
            AppUtils.onFirstLaunch(this.getActivityContext());

        }
        // onCreate returns early when this is true, so no view setup runs after a redirect.
        return rememberMe;
    }

    /**
     * incarca setarile aplicatiei salvate pentru a le aplica interfetei
     * utilizatorului.
     */
    private void loadSavedSettings() {
        // Missing keys parse as false, so a fresh install shows Celsius and 24-hour. A stored
        // "true" under KEY_FAHRENHEIT_TEMPERATURE shows F and sets isTemperatureF.
        Boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
        tempText.setText(isFahrenheit ? getString(R.string.F) : getString(R.string.C));
        settings.isTemperatureF = isFahrenheit;

        Boolean is12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
        timeText.setText(is12HourFormat ? getString(R.string.TwelveHour) : getString(R.string.TwentyFourHour));
        settings.isTimeFormat12 = is12HourFormat;

        // Defaults when unsaved: precipitation 0 (mm), wind speed 0 (km).
        int savedPrecipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", this, 0);
        precipitationText.setText(savedPrecipitationUnit == 0 ? getString(R.string.mm_str) : getString(R.string.inch_str));
        settings.precipitationUnit = savedPrecipitationUnit;

        int savedWindSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", this, 0);
        String windSpeedLabel;
        if (savedWindSpeedUnit == 1) {
            windSpeedLabel = getString(R.string.distance_mi);
        } else if (savedWindSpeedUnit == 2) {
            windSpeedLabel = getString(R.string.distance_mpers);
        } else {
            windSpeedLabel = getString(R.string.distance_km);
        }
        windSpeedText.setText(windSpeedLabel);
        settings.windSpeedUnit = savedWindSpeedUnit;

        // Pressure defaults to 1 (hPa). For example, a stored 5 shows the hPa label, but
        // settings.pressureUnit stays 5 and is written back as 5 on Done unless the user picks an
        // option.
        int savedPressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", this, 1);
        String pressureLabel;
        if (savedPressureUnit == 0) {
            pressureLabel = getString(R.string.mmhg_str);
        } else if (savedPressureUnit == 1) {
            pressureLabel = getString(R.string.hpa_str);
        } else if (savedPressureUnit == 2) {
            pressureLabel = getString(R.string.atm_str);
        } else if (savedPressureUnit == 3) {
            pressureLabel = getString(R.string.mbar_str);
        } else {
            pressureLabel = getString(R.string.hpa_str);
        }
        pressureText.setText(pressureLabel);
        settings.pressureUnit = savedPressureUnit;

        // Read as a string to match how Done saves it; the ongoing and lock-screen flags below use
        // the boolean getter to match their boolean saves.
        Boolean isDailyNotificationEnabled = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", this));
        dailyNotificationToggle.setChecked(isDailyNotificationEnabled);
        settings.isDailyNotification = isDailyNotificationEnabled;

        Boolean isOngoingNotificationEnabled = preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        ongoingNotificationToggle.setChecked(isOngoingNotificationEnabled);
        settings.isOngoingNotification = isOngoingNotificationEnabled;

        Boolean isLockScreenEnabled = preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this);
        lockScreenToggle.setChecked(isLockScreenEnabled);
        settings.isLockScreen = isLockScreenEnabled;

        // Reset mode hides the lock-screen, notification and status-bar rows. It then sizes the
        // overlay to the status bar height, pads only the bottom for the navigation bar, and shows
        // the toolbar, whose navigation icon goes back.
        if (isResetting) {
            findViewById(R.id.ll_lockscreen).setVisibility(View.GONE);
            findViewById(R.id.ll_nottif_setting).setVisibility(View.GONE);
            findViewById(R.id.ll_status_bar_setting).setVisibility(View.GONE);
            // The cast needs statusBarOverlay's parent to be a LinearLayout; any other parent
            // makes getLayoutParams return a different type and the cast throws.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarOverlay.getLayoutParams();
            params.height = DeviceUtils.getStatusBarHeight(this);
            statusBarOverlay.setLayoutParams(params);
            mainView.setPadding(0, 0, 0, DeviceUtils.getNavigationBarHeight(this));
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            // Outside reset mode, the top padding takes the status bar height instead of the
            // overlay, and the bottom padding again matches the navigation bar.
            mainView.setPadding(0, DeviceUtils.getStatusBarHeight(this), 0, DeviceUtils.getNavigationBarHeight(this));
        }
    }

    /**
     * metoda de gestionare a răspunsurilor după apelul cererilor.
     * Pentru cererea de localizare după IP citește codul țării din răspuns.
     *
     * @param requestType  tipul cererii
     * @param response conținutul răspunsului
     * @param cookie  al treilea parametru al răspunsului, transmis clasei de bază
     */
    @Override
    public void onRequestResponse(RequestType requestType, String response, String cookie) {
        // The base class handles the response first; this method only adds handling for IP-based
        // location.
        super.onRequestResponse(requestType, response, cookie);
        // Only CURRENT_LOCATION_IP responses that contain "country_code" are parsed. The JSON is
        // read into a JsonObject, then mapped onto LocationNetwork, and any parse failure is
        // ignored.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && response.contains("country_code")) {
            try {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                LocationNetwork locationNetwork = gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
                }.getType());
                String code = locationNetwork.country_code;

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Metoda pentru programarea alarmei zilnice
     * creaza o intentie si o configureaza sa se declanseze zilnic la ora specificata.
     *
     * @param alarmId alarm id
     * @param hour    ceasul alarmei
     * @param minute  minutul alarmei
     * @param second  secunda alarmei
     */

    private void scheduleAlarm(int alarmId, int hour, int minute, int second) {
        // The HOUR_OF_DAY extra carries the alarm's hour to AlarmService.
        Intent intent = new Intent(this.getActivityContext(), AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // alarmId is the PendingIntent request code, which keeps the three daily alarms apart.
        // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same code, so
        // rescheduling does not add duplicates.
        PendingIntent pendingIntent = PendingIntent.getService(this, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Example at 14:00 with minute 8: the 12:08 slot is already past today, so it moves to
        // tomorrow at 12:08, while 18:08 stays today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // The calendar keeps today's date (tomorrow's once the time has passed) and the current
        // milliseconds, so only hour, minute and second are replaced. The alarm repeats every
        // AlarmManager.INTERVAL_DAY from that first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Metoda pentru a anula alarmele zilnice
     * creaza un obiect de tip intentie si anuleaza alarma care a fost definita anterior.
     */
    private void cancelDailyAlarms() {
        // Cancelling matches by request code and an intent with the same component; extras are not
        // compared. The codes 111, 112 and 113 must match those used in scheduleDailyAlarms.
        Intent intent = new Intent(this, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Metoda pentru a programa alarmele zilnice
     * genereaza aleator minutul si secunda alarmelor.
     * apeleaza metoda scheduleAlarm pentru a programa alarmele zilnice.
     */
    private void scheduleDailyAlarms() {
        Random random = new Random();
        // minute is 0 to 4 and second is 0 to 58. One random offset is shared by all three alarms.
        int minute = random.nextInt(5);
        int second = random.nextInt(59);

        // Alarms fire near 06:06 to 06:10, 12:06 to 12:10 and 18:06 to 18:10. For example, minute
        // 3 and second 20 give 06:09:20, 12:09:20 and 18:09:20.
        scheduleAlarm(111, 6, 6 + minute, second);
        scheduleAlarm(112, 12, 6 + minute, second);
        scheduleAlarm(113, 18, 6 + minute, second);
    }

    /**
     * Metoda pentru a anula notificarea continua
     * creaza un obiect de tip intentie si anuleaza alarma care a fost stabilita anterior pentru notificarea continua.
     * apeleaza metoda cancel  pentru a elimina orice notificare programata.
     */
    private void cancelOngoingNotification() {
        Intent notificationIntent = new Intent(getActivityContext(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same NotificationService intent matches the alarm set in
        // startOngoingNotification.
        alarmManager.cancel(PendingIntent.getService(getActivityContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Metoda pentru a porni notificarea continua
     * creaza un obiect de tip intentie si configureaza alarma sa se repete
     * la interval de jumatate de ora.
     * apeleaza metoda setRepeating pentru a programa notificarea.
     */
    private void startOngoingNotification() {
        Intent notificationIntent = new Intent(getActivityContext(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivityContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first trigger is the current time, and request code 0 here must match the one in
        // cancelOngoingNotification.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    /**
     * Metoda pentru gestionarea rezultatului activitatilor.
     * Pentru cererea 1102 (permisiunea ecranului de blocare) debifeaza comutatorul
     * daca permisiunea lipseste.
     *
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The toggle is reset to off whenever the lock-screen permission is absent afterward,
        // whatever resultCode says.
        if (requestCode == AppUtils.RC_LOCK_SCREEN_OVERLAY && !RuntimePermissions.checkOverlayPermission(this)) {
            // When the permission is granted, the toggle stays on and settings.isLockScreen
            // remains true from its listener.
            lockScreenToggle.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Revine la ecranul anterior cu animația de întoarcere.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit animation as Done and finishOnce; in reset mode the toolbar's navigation icon
        // also ends up here.
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }

    /**
     * Apelată la apăsarea unui tooltip; șterge referința către tooltip-ul respectiv.
     *
     * @param toolTipView Tooltip-ul apăsat
     */
    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {
        // The clicked view is compared by identity with each field, and the first match is
        // cleared. A tooltip not tracked by any field changes nothing. The tooltip view itself is
        // not removed here.
        if (tempTooltip == toolTipView) {
            tempTooltip = null;
        } else if (timeTooltip == toolTipView) {
            timeTooltip = null;
        } else if (precipitationTooltip == toolTipView) {
            precipitationTooltip = null;
        } else if (windSpeedTooltip == toolTipView) {
            windSpeedTooltip = null;
        } else if (pressureTooltip == toolTipView) {
            pressureTooltip = null;
        }
    }

    /**
     * Închide activitatea cu animația de întoarcere.
     */
    @Override
    protected synchronized void finishOnce() {
        // After the base class's work, the activity is finished with the same back animation used
        // elsewhere on this screen.
        super.finishOnce();
        finish();
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }
}
