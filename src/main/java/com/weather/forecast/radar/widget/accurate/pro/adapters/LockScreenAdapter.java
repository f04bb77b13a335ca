/*
 * Builds the two pages of a lock-screen ViewPager from one WeatherEntity. Page 0 is a banner with
 * a live clock, current conditions, an hourly strip, an unlock bar and settings and camera
 * buttons. Page 1 is a detail page with pressure, precipitation, sunrise and sunset, and hourly
 * and daily lists. The constructor registers a minute-tick receiver that drives updateTime and
 * works out a millisecond timezone offset, which both hourly lists and the sunrise and sunset text
 * use. updatePages swaps in new weather, and because getItemPosition returns POSITION_NONE, both
 * pages are rebuilt. The settings dialog starts or stops the lock screen service and schedules or
 * cancels three daily alarms.
 */
package com.weather.forecast.radar.widget.accurate.pro.adapters;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.AppFlags;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.Currently;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataDay;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.service.AlarmService;
import com.weather.forecast.radar.widget.accurate.pro.service.ServiceLockScreen;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;
import com.weather.forecast.radar.widget.accurate.pro.util.FeatureChecker;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig;
import com.weather.forecast.radar.widget.accurate.pro.weather.ClickActionHandler;
import com.weather.forecast.radar.widget.accurate.pro.weather.HourTouchListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.UnlockBar;
import com.weather.forecast.radar.widget.accurate.pro.weather.UnlockCallback;
import com.weather.forecast.radar.widget.accurate.pro.weather.listener.error.ErrorListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.listener.lock.LockScreenEventListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.listener.swipe.LockScreenSwipeListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * Acts as its own listener: it joins three AdConfig listener lists in the constructor and leaves
 * them in destroyItem, and it passes itself to each HourlyAdapter as the hour-touch listener.
 */
public class LockScreenAdapter extends PagerAdapter
        implements LockScreenEventListener, ErrorListener, LockScreenSwipeListener, HourTouchListener {
    private WeatherEntity weatherEntity;
    private Context context;
    /**
     * Receives every button click along with a flag: true from the page buttons and false from the
     * settings dialog's done button.
     */
    private ClickActionHandler clickListener;
    private UnlockCallback unlockCallback;
    private String locationName;
    /**
     * Offset of the weather's place from UTC in milliseconds; for example, an offset string of
     * "-4" gives -4 * 3,600,000 = -14,400,000. It stays 0 when parsing fails for non-null weather,
     * and it feeds both hourly lists and the sunrise and sunset formatting.
     */
    private int timezoneOffset = 0;
    /**
     * Decides whether the notification toggle in the settings dialog accepts taps and whether its
     * change is applied.
     */
    private FeatureChecker notificationChecker;
    /**
     * The pager whose touch interception onHourTouch switches off.
     */
    private ViewPager viewPager;
    /**
     * Instance used for the boolean KEY_LOCK_SCREEN setting; string and int settings go through
     * static PreferenceHelper methods instead.
     */
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Clock views of the most recently bound banner page. They are null until bindBannerViews
     * runs, which is why updateTime checks both before writing.
     */
    private TextView timeText;
    private TextView amPmText;
    /**
     * Fires on ACTION_TIME_TICK, which the system sends once a minute, so the clock text advances
     * while the lock screen is shown. It is registered in the constructor and stays registered
     * until unregisterTimeReceiver is called.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    /**
     * The service is kept as the context for inflating layouts, reading preferences, showing the
     * dialog and starting services. ScreenCallback is accepted but not stored. Construction
     * registers the tick receiver and joins the AdConfig lists, so unregisterTimeReceiver and
     * destroyItem are what undo them later.
     */
    public LockScreenAdapter(Service service, WeatherEntity weatherEntity, String locationName,
                             ClickActionHandler clickListener, ScreenCallback screenCallback,
                             UnlockCallback unlockCallback, FeatureChecker notificationChecker,
                             ViewPager viewPager) {
        this.context = service;
        this.weatherEntity = weatherEntity;
        this.clickListener = clickListener;
        this.unlockCallback = unlockCallback;
        this.locationName = locationName;
        AdConfig.ActivityTracker.addListener(this);
        AdConfig.HourlyCache.addListener(this);
        AdConfig.ForecastCache.addListener(this);
        this.notificationChecker = notificationChecker;
        this.viewPager = viewPager;

        // Register receiver to update time
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        boolean networkCheckEnabled = AppFlags.NETWORK_CHECK_ENABLED;

        // Calculate timezone offset
        if (weatherEntity != null) {
            try {
                // The offset string is read as hours and may be fractional: "5.5" gives 5.5 * 60 *
                // 60 * 1000 = 19,800,000 ms. The int cast drops any fraction of a millisecond.
                String offset = weatherEntity.getOffset();
                float offsetInHours = Float.parseFloat(offset);
                timezoneOffset = (int) (offsetInHours * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                // Use default offset if parsing fails
            }
        }

        // Check device timezone vs weather timezone
        int timezoneOffsetMillis = TimeZone.getDefault().getRawOffset();
        // The raw offset ignores daylight saving, so the DST amount is added when the current
        // instant falls in daylight time. For example, a raw +3,600,000 with 3,600,000 of savings
        // gives 7,200,000.
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            timezoneOffsetMillis += TimeZone.getDefault().getDSTSavings();
        }
        // Without weather there is no place offset, so the device's current offset stands in until
        // updatePages brings one. This is the value handed to the hourly lists and the
        // sunrise/sunset formatting.
        if (weatherEntity == null) {
            timezoneOffset = timezoneOffsetMillis;
        }
    }

    /**
     * Starts the lock screen service with an explicit intent; called when the settings toggle is
     * switched on, before KEY_LOCK_SCREEN is saved as true.
     */
    private void startLockService() {
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    /**
     * Counterpart of startLockService, used when the toggle is switched off.
     */
    private void stopLockService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    /**
     * randomMinute is 0 to 4, so minute is 6 to 10, and randomSecond is 0 to 58. With 3 and 41 the
     * alarms fall at 06:09:41, 12:09:41 and 18:09:41, so all three share one minute and second.
     * Request codes 111, 112 and 113 keep the three pending intents apart and are the ones
     * cancelDailyAlarms targets.
     */
    private void scheduleDailyAlarms() {
        int randomMinute = new Random().nextInt(5);
        int randomSecond = new Random().nextInt(59);
        int minute = randomMinute + 6;
        scheduleAlarm(111, 6, minute, randomSecond); // Morning alarm
        scheduleAlarm(112, 12, minute, randomSecond); // Noon alarm
        scheduleAlarm(113, 18, minute, randomSecond); // Evening alarm
    }

    /**
     * The third argument is used as the minute. Each alarm repeats daily from the given time today,
     * or tomorrow when that time has already passed today.
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent that has the same request code.
     */
    private void scheduleAlarm(int requestCode, int hourOfDay, int minute, int second) {
        Intent intent = new Intent(context, AlarmService.class);
        // Tells AlarmService which slot fired: 6, 12 or 18 from scheduleDailyAlarms.
        intent.putExtra("HOUR_OF_DAY", hourOfDay);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // getInstance starts at the current moment in the default time zone, so the date stays
        // today and the milliseconds keep their current value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // At 13:00, for example, the 06 and 12 alarms move to tomorrow while the 18 alarm stays
        // today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // RTC_WAKEUP counts wall-clock time and wakes the device. Since API 19, repeating alarms
        // are inexact, so the system may shift the firing time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Extras take no part in PendingIntent matching, so an intent without HOUR_OF_DAY still
     * matches those built in scheduleAlarm; only the request codes 111 to 113 have to agree.
     */
    private void cancelDailyAlarms() {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Sent only from the settings dialog's done button, after the dialog is dismissed.
     */
    private void sendUnlockBroadcast() {
        final Intent intent = new Intent("com.weather.forecast.radar.widget.accurate.pro.unlock");
        context.sendBroadcast(intent);
    }

    /**
     * Runs from the tick receiver and from bindBannerViews, and does nothing until a banner page
     * has set timeText and amPmText. Boolean.parseBoolean returns false for an unset or unexpected
     * value, so 24-hour time is the default. Errors are logged and swallowed.
     */
    @Override
    public void updateTime() {
        if (timeText != null && amPmText != null) {
            try {
                boolean use12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

                // use12Hour is the parsed "KEY_FORMAT_TIME_12H" value. False shows "HH:mm", true
                // shows "hh:mm" plus the AM/PM marker.
                if (!use12Hour) {
                    // The marker is cleared in 24-hour mode so an earlier AM/PM text does not
                    // linger after the setting changes.
                    timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    amPmText.setText("");
                } else {
                    String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String amPm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeText.setText(time);
                    amPmText.setText(amPm);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Undoes the registration made in the constructor. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so a second call ends up in
     * the log.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Setting the disallow flag on the ViewPager makes it skip interception for the rest of the
     * current gesture, so a sideways drag that starts on an hour item stays with that view instead
     * of flipping pages. The view and position are not used.
     */
    @Override
    public void onHourTouch(View view, int position) {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Position 0 is the banner page and 1 the detail page; any other position returns a bare View
     * that is never added. Each page gets its own LockScreenViews holder, and the returned view is
     * also the key that isViewFromObject compares against.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = new View(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (position) {
            case 0:
                itemView = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                container.addView(itemView, 0);
                bindBannerViews(itemView, new LockScreenViews());
                break;
            case 1:
                itemView = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                container.addView(itemView, 1);
                bindDetailViews(itemView, new LockScreenViews());
                break;
        }
        return itemView;
    }

    /**
     * Everything runs inside one try, so any exception stops binding at that point and is
     * logged. Listeners are attached before the weather check, so the unlock bar and
     * buttons work even with no weather data.
     */
    private void bindBannerViews(View view, LockScreenViews lockViews) {
        try {
            // Both settings are stored as strings; unset values parse to false, which gives
            // Celsius and 24-hour time.
            boolean useFahrenheit = Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean use12Hour = Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_FORMAT_TIME_12H", context));

            lockViews.leftContainer = view.findViewById(R.id.ll_native_lock_left);
            lockViews.summaryText = view.findViewById(R.id.tv_summary_lock);
            lockViews.tempUnitText = view.findViewById(R.id.tv_type_temperate_lock);
            lockViews.hourText = view.findViewById(R.id.tv_time_hour_lock);
            lockViews.amPmLabelText = view.findViewById(R.id.tv_type_time_lock_home);
            lockViews.dayText = view.findViewById(R.id.tv_time_day_lock);
            lockViews.temperatureText = view.findViewById(R.id.tv_temperature_lock);
            lockViews.maxTempText = view.findViewById(R.id.tv_temperature_max_lock);
            lockViews.minTempText = view.findViewById(R.id.tv_temperature_min_lock);
            lockViews.windSpeedText = view.findViewById(R.id.tv_wind_speed);
            lockViews.thumbnailIcon = view.findViewById(R.id.iv_thumbnail_weather);
            lockViews.hourlyList = view.findViewById(R.id.rv_hour_weather);
            lockViews.settingButton = view.findViewById(R.id.iv_setting_lock);
            lockViews.cameraButton = view.findViewById(R.id.iv_camera_lock);
            lockViews.addressText = view.findViewById(R.id.tv_address_lock);
            lockViews.unlockBar = view.findViewById(R.id.iv_unlock);
            // Publishing these views hands the clock to updateTime and the tick receiver; a banner
            // page bound later replaces them with its own.
            timeText = lockViews.hourText;
            amPmText = lockViews.amPmLabelText;

            lockViews.unlockBar.reset();
            // Completing the unlock gesture closes the lock screen through the callback; with a
            // null callback the gesture does nothing.
            lockViews.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if (unlockCallback != null) {
                        unlockCallback.closeLockScreen();
                    }
                }
            });

            // Returning false leaves the event unconsumed, so the bar's own touch handling still
            // runs; the callback only asks that the pager not take over the drag.
            lockViews.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    unlockCallback.disallowPagerIntercept();
                    return false;
                }
            });

            // The click goes to the handler first, with true, and then the settings dialog opens
            // on this page's holder.
            lockViews.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onActionClick(view, true);
                    showSettingsDialog(lockViews, view);
                }
            });

            lockViews.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onActionClick(view, true);
                }
            });

            if (weatherEntity != null) {
                // Weather is available
                final Currently currently = weatherEntity.getCurrently();
                // Index 0 of the daily data supplies today's max and min. An empty list throws
                // here, the catch logs it, and the rest of the page stays unfilled.
                final DataDay dataDay = weatherEntity.getDaily().getData().get(0);

                lockViews.unlockBar.setContentDescription("Gif");
                lockViews.addressText.setText(locationName);
                lockViews.dayText.setText(DateFormats.formatShortDate(context));
                lockViews.summaryText.setText(AppUtils.getSummaryText(currently.getSummary(), context));
                lockViews.thumbnailIcon.setImageResource(AppUtils.getWeatherIconResource(currently.getIcon()));
                // timeText was assigned above, so this fills the clock at once instead of waiting
                // up to a minute for the next tick.
                updateTime();

                // Unit 0 is the default when unset. The mi/h branch shows the raw speed rounded,
                // while the km/h and m/s branches go through the AppUtils conversions first.
                int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
                if (windSpeedUnit == 0) {
                    // Kilometers per hour
                    lockViews.windSpeedText.setText(Math.round(AppUtils.toKmh(currently.getWindSpeed()))
                            + context.getString(R.string.distance_km));
                } else if (windSpeedUnit == 1) {
                    // Miles per hour
                    lockViews.windSpeedText.setText(Math.round(currently.getWindSpeed()) + " mi/h");
                } else {
                    // Meters per second
                    lockViews.windSpeedText.setText(Math.round(AppUtils.toMetersPerSecond(currently.getWindSpeed()))
                            + " " + context.getString(R.string.distance_mpers));
                }

                // The Fahrenheit branch shows the stored values rounded as they are; the Celsius
                // branch passes each value through AppUtils.toCelsius first.
                if (useFahrenheit) {
                    // Fahrenheit
                    lockViews.temperatureText.setText("" + Math.round(currently.getTemperature()));
                    lockViews.minTempText.setText(context.getString(R.string.max_temperature)
                            + Math.round(dataDay.getTemperatureMax()));
                    lockViews.maxTempText.setText(context.getString(R.string.min_temperature)
                            + Math.round(dataDay.getTemperatureMin()));
                    lockViews.tempUnitText.setText("f");
                } else {
                    // Celsius
                    lockViews.tempUnitText.setText("c");
                    // Rounded Celsius values from 1 to 9 get a leading zero, so 4.6 rounds to 5
                    // and shows "05". Zero, negatives and values of 10 or more show unchanged; -3
                    // shows "-3". The single & evaluates both comparisons.
                    boolean showLeadingZero = (Math.round(AppUtils.toCelsius(currently.getTemperature())) < 10)
                            & (Math.round(AppUtils.toCelsius(currently.getTemperature())) > 0);

                    if (showLeadingZero) {
                        lockViews.temperatureText.setText("0" +
                                Math.round(AppUtils.toCelsius(currently.getTemperature())));
                    } else {
                        lockViews.temperatureText.setText("" +
                                Math.round(AppUtils.toCelsius(currently.getTemperature())));
                    }

                    lockViews.minTempText.setText(context.getString(R.string.max_temperature)
                            + Math.round(AppUtils.toCelsius(dataDay.getTemperatureMax())));
                    lockViews.maxTempText.setText(context.getString(R.string.min_temperature)
                            + Math.round(AppUtils.toCelsius(dataDay.getTemperatureMin())));
                }

                ArrayList<DataHour> hourlyData = weatherEntity.getHourly().getData();
                // null and this are passed in the adapter's last two slots, and timezoneOffset is
                // the place's offset from the weather.
                HourlyAdapter hourlyAdapter = new HourlyAdapter(context, hourlyData, timezoneOffset,
                        useFahrenheit, use12Hour, null, this);

                // Horizontal and not reversed; notifyDataSetChanged then asks for a full bind of
                // the freshly attached adapter.
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context,
                        RecyclerView.HORIZONTAL, false);
                lockViews.hourlyList.setLayoutManager(horizontalLayoutManager);
                lockViews.hourlyList.setItemAnimator(new DefaultItemAnimator());
                lockViews.hourlyList.setAdapter(hourlyAdapter);
                hourlyAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Fills page 1 only when weather is present; otherwise the inflated layout stays as it is.
     * Unlike bindBannerViews there is no try here, so an exception reaches instantiateItem.
     * Besides the two string settings, it reads int settings for pressure, wind speed and
     * precipitation units.
     */
    private void bindDetailViews(View view, LockScreenViews lockViews) {
        if (weatherEntity != null) {
            boolean useFahrenheit = Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean use12Hour = Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_FORMAT_TIME_12H", context));

            lockViews.topAdContainer = view.findViewById(R.id.ll_native_adview_lock_top);
            lockViews.bottomAdContainer = view.findViewById(R.id.ll_native_adview_lock_botton);
            lockViews.detailTempText = view.findViewById(R.id.tv_temperature_lock_details);
            lockViews.detailTempUnitText = view.findViewById(R.id.tv_type_temperature_details);
            lockViews.detailMaxTempText = view.findViewById(R.id.tv_temperature_max_lock_details);
            lockViews.detailMinTempText = view.findViewById(R.id.tv_temperature_min_lock_details);
            lockViews.detailWindText = view.findViewById(R.id.tv_wind_details);
            lockViews.detailWindSpeedText = view.findViewById(R.id.tv_wind_speed_details);
            lockViews.detailSummaryText = view.findViewById(R.id.tv_summary_details);
            lockViews.precipIcon = view.findViewById(R.id.iv_precip_type_lock_details);
            lockViews.dailyDetailList = view.findViewById(R.id.rv_day_lock_details);
            lockViews.hourlyDetailList = view.findViewById(R.id.rv_hour_lock_details);
            lockViews.nameText = view.findViewById(R.id.tv_name_lock);
            lockViews.humidityText = view.findViewById(R.id.tvHumidityLock);
            lockViews.precipitationText = view.findViewById(R.id.tvPrecipitationLock);
            lockViews.windChillText = view.findViewById(R.id.tvWindChillLock);
            lockViews.sunriseText = view.findViewById(R.id.tvSunriseLock);
            lockViews.dewPointText = view.findViewById(R.id.tvDewPointLock);
            lockViews.cloudCoverText = view.findViewById(R.id.tvCloudCoverLock);
            lockViews.pressureText = view.findViewById(R.id.tvPressureLock);
            lockViews.sunsetText = view.findViewById(R.id.tvSunsetLock);
            lockViews.weatherIcon = view.findViewById(R.id.iv_weather_details_lock);
            lockViews.shareButton = view.findViewById(R.id.iv_share_details_lock);
            lockViews.rateButton = view.findViewById(R.id.iv_rate_details_lock);

            // Both the full daily list and its first entry are taken; entry 0 supplies today's
            // max, min, sunrise and sunset.
            final Currently currently = weatherEntity.getCurrently();
            final ArrayList<DataDay> dailyData = weatherEntity.getDaily().getData();
            final ArrayList<DataHour> hourlyData = weatherEntity.getHourly().getData();
            final DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            // The forecast list gets this timezone string, while the hourly list and the sunrise
            // and sunset text use timezoneOffset.
            final String timezone = weatherEntity.getTimezone();

            lockViews.nameText.setText(locationName);
            // A TextView must be selected for Android to run a marquee on it when its layout asks
            // for one.
            lockViews.nameText.setSelected(true);

            // Share and rate both only forward the view to the click handler with true; the
            // handler tells them apart by the view.
            lockViews.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onActionClick(view, true);
                }
            });

            lockViews.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onActionClick(view, true);
                }
            });

            // Cloud cover and humidity arrive as fractions: 0.37 becomes "37 %".
            lockViews.cloudCoverText.setText(Math.round(currently.getCloudCover() * 100.0) + " %");
            lockViews.precipIcon.setImageResource(AppUtils.getWeatherIconResource(currently.getIcon()));
            lockViews.weatherIcon.setImageResource(AppUtils.getWeatherIconResource(currently.getIcon()));
            lockViews.humidityText.setText(Math.round(currently.getHumidity() * 100.0) + " %");

            // Pressure defaults to 1 (hPa), unlike wind and precipitation, which default to 0. The
            // hPa branch shows the raw value rounded, the other branches use AppUtils conversions,
            // and any value above 2 selects millibar.
            int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", context, 1);
            if (pressureUnit == 0) {
                // MMHG
                lockViews.pressureText.setText(AppUtils.convertToMmHg(currently.getPressure()) + " "
                        + context.getString(R.string.mmhg_str));
            } else if (pressureUnit == 1) {
                // HPA
                lockViews.pressureText.setText(Math.round(currently.getPressure()) + " "
                        + context.getString(R.string.hpa_str));
            } else if (pressureUnit == 2) {
                // ATM
                lockViews.pressureText.setText(AppUtils.convertToAtm(currently.getPressure()) + " "
                        + context.getString(R.string.atm_str));
            } else {
                // MBAR
                lockViews.pressureText.setText(AppUtils.convertToMbar(currently.getPressure()) + " "
                        + context.getString(R.string.mbar_str));
            }

            // Dew point follows the same Fahrenheit flag as the other temperatures.
            lockViews.dewPointText.setText("" + Math.round(useFahrenheit ? currently.getDewPoint()
                    : AppUtils.toCelsius(currently.getDewPoint())));
            lockViews.detailSummaryText.setText(AppUtils.getSummaryText(currently.getSummary(), context));
            lockViews.detailWindText.setText(AppUtils.getWindDirection(currently.getWindBearing(), context));

            // The same flag as in updateTime: false gives 24-hour "HH:mm". Sunrise and
            // sunset are epoch seconds, multiplied by 1000 to get milliseconds.
            if (!use12Hour) {
                // formatInZone applies timezoneOffset, so the times read in the place's local time
                // when its offset parsed. The "*1000L" makes the product a long. The 12-hour
                // pattern "hh:mm a" puts the marker inline here, while the banner clock puts it in
                // a separate view.
                lockViews.sunriseText.setText(DateFormats.formatInZone(
                        weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        timezoneOffset, "HH:mm"));
                lockViews.sunsetText.setText(DateFormats.formatInZone(
                        weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        timezoneOffset, "HH:mm"));
            } else {
                lockViews.sunriseText.setText(DateFormats.formatInZone(
                        weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        timezoneOffset, "hh:mm a"));
                lockViews.sunsetText.setText(DateFormats.formatInZone(
                        weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        timezoneOffset, "hh:mm a"));
            }

            // The same three-way choice as on the banner, but here mi/h uses the distance_mi
            // string and every branch puts a space before the unit.
            int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
            if (windSpeedUnit == 0) {
                // Kilometers per hour
                lockViews.detailWindSpeedText.setText(Math.round(AppUtils.toKmh(currently.getWindSpeed()))
                        + " " + context.getString(R.string.distance_km));
            } else if (windSpeedUnit == 1) {
                // Miles per hour
                lockViews.detailWindSpeedText.setText(Math.round(currently.getWindSpeed()) + " "
                        + context.getString(R.string.distance_mi));
            } else {
                // Meters per second
                lockViews.detailWindSpeedText.setText(Math.round(AppUtils.toMetersPerSecond(currently.getWindSpeed()))
                        + " " + context.getString(R.string.distance_mpers));
            }

            // Precipitation defaults to millimetres. "#.######" keeps up to six decimals and drops
            // trailing zeros, so 0.25 shows "0.25" and 0 shows "0". The inch branch always shows
            // four decimals, 0.0123 as "0.0123", uses the default locale's decimal mark and puts
            // no space before the unit.
            int precipUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0);
            if (precipUnit == 0) {
                // MM
                DecimalFormat df = new DecimalFormat("#.######");
                lockViews.precipitationText.setText(
                        df.format(AppUtils.toMillimeters(currently.getPrecipIntensity())) + " "
                                + context.getString(R.string.mm_str));
            } else {
                // INCH
                lockViews.precipitationText.setText(
                        String.format("%.4f", currently.getPrecipIntensity())
                                + context.getString(R.string.inch_str));
            }

            // Wind chill shows the apparent temperature, and the current Celsius value follows the
            // banner's leading-zero rule.
            if (useFahrenheit) {
                // Fahrenheit
                lockViews.windChillText.setText("" + Math.round(currently.getApparentTemperature()));
                lockViews.detailTempUnitText.setText("f");
                lockViews.detailTempText.setText("" + Math.round(currently.getTemperature()));
                lockViews.detailMinTempText.setText("" + Math.round(dataDay.getTemperatureMin()));
                lockViews.detailMaxTempText.setText("" + Math.round(dataDay.getTemperatureMax()));
            } else {
                // Celsius
                lockViews.windChillText.setText("" + Math.round(
                        AppUtils.toCelsius(currently.getApparentTemperature())));
                lockViews.detailTempUnitText.setText("c");

                boolean showLeadingZero = (Math.round(AppUtils.toCelsius(currently.getTemperature())) < 10)
                        & (Math.round(AppUtils.toCelsius(currently.getTemperature())) > 0);
                if (showLeadingZero) {
                    lockViews.detailTempText.setText("0" +
                            Math.round(AppUtils.toCelsius(currently.getTemperature())));
                } else {
                    lockViews.detailTempText.setText("" +
                            Math.round(AppUtils.toCelsius(currently.getTemperature())));
                }

                lockViews.detailMinTempText.setText("" +
                        Math.round(AppUtils.toCelsius(dataDay.getTemperatureMin())));
                lockViews.detailMaxTempText.setText("" +
                        Math.round(AppUtils.toCelsius(dataDay.getTemperatureMax())));
            }

            // Second hourly list, built the same way as the banner's, with this adapter as the
            // hour-touch listener.
            HourlyAdapter hourlyAdapter = new HourlyAdapter(context, hourlyData, timezoneOffset,
                    useFahrenheit, use12Hour, null, this);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context,
                    RecyclerView.HORIZONTAL, false);
            lockViews.hourlyDetailList.setLayoutManager(horizontalLayoutManager);
            lockViews.hourlyDetailList.setItemAnimator(new DefaultItemAnimator());
            lockViews.hourlyDetailList.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();

            // The daily forecast gets the timezone string, the Fahrenheit flag and nulls in its
            // last two slots, and is laid out vertically.
            ForecastDayAdapter forecastAdapter = new ForecastDayAdapter(context, dailyData,
                    timezone, useFahrenheit, null, null);
            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context,
                    RecyclerView.VERTICAL, false);
            lockViews.dailyDetailList.setLayoutManager(verticalLayoutManager);
            lockViews.dailyDetailList.setItemAnimator(new DefaultItemAnimator());
            // Lets the daily list take part in nested scrolling with a scrolling parent.
            lockViews.dailyDetailList.setNestedScrollingEnabled(true);

            // On API 23 and above the daily list gets a minimum height of 600 pixels; older
            // versions keep the layout's own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                lockViews.dailyDetailList.setMinimumHeight(600);
            }

            lockViews.dailyDetailList.setAdapter(forecastAdapter);
            forecastAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the dialog once per holder and keeps it in settingsDialog, so later clicks on the
     * same page reuse it. The toggle states and listeners are refreshed on every show. The lock
     * screen flag is a boolean preference, while the notification flag is the string "true" or
     * "false".
     */
    private void showSettingsDialog(LockScreenViews lockViews, View view) {
        if (lockViews.settingsDialog == null) {
            lockViews.settingsDialog = new Dialog(context);
            lockViews.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_rename, null);
            // requestFeature must run before setContentView or Android throws, so it comes first
            // here.
            lockViews.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A dialog built on a service context has no activity window token, so it is given a
            // system window type.
            lockViews.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            lockViews.settingsDialog.setContentView(dialogView);
            lockViews.settingsDialog.setCancelable(true);
            AppUtils.resizeDialogView(context, dialogView, 90, -1);
        }

        ToggleButton lockToggle = lockViews.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton notificationToggle = lockViews.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView doneButton = lockViews.settingsDialog.findViewById(R.id.tvDoneLock);

        notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_DAILY_NOTIFICATION", context)));
        lockToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // The notification toggle accepts taps only while the checker reports enabled; its
        // listener checks again before applying a change.
        if (notificationChecker.isEnabled()) {
            notificationToggle.setClickable(true);
        } else {
            notificationToggle.setClickable(false);
        }

        lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // On, it starts the service and saves true; off, it stops the service and saves
                // false, so the preference follows the latest toggle position.
                if (isChecked) {
                    startLockService();
                    preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });

        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When enabled, checking schedules the three alarms and saves "true", and
                // unchecking cancels them and saves "false". When disabled, the alarms and
                // preference are left alone and only a toast is shown, while the toggle keeps its
                // new checked state.
                if (notificationChecker.isEnabled()) {
                    if (isChecked) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Reports the click with false, unlike the page buttons, dismisses this dialog, and then
        // sends the unlock broadcast.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onActionClick(view, false);
                lockViews.settingsDialog.dismiss();
                sendUnlockBroadcast();
            }
        });

        lockViews.settingsDialog.show();
    }

    /**
     * Removes the page view and leaves the three AdConfig listener lists joined in the
     * constructor. It runs for each destroyed page, so the lists are left on the first one,
     * including when updatePages triggers a rebuild.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        AdConfig.ActivityTracker.removeListener(this);
        AdConfig.HourlyCache.removeListener(this);
        AdConfig.ForecastCache.removeListener(this);
    }

    /**
     * Shows new weather and place name: every page is built again from them.
     */
    public void updatePages(WeatherEntity weatherEntity, String locationName) {
        this.weatherEntity = weatherEntity;
        this.locationName = locationName;
        // With null weather the previous timezoneOffset is kept rather than replaced by the device
        // offset as in the constructor; a bad offset string also keeps the previous value.
        if (weatherEntity != null) {
            try {
                timezoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                // keep the previous offset
            }
        }
        // Because getItemPosition returns POSITION_NONE, this makes the ViewPager destroy and
        // re-instantiate both pages, binding them from the new fields.
        notifyDataSetChanged();
    }

    /**
     * Marks every page as changed on each notifyDataSetChanged; otherwise the pager would keep its
     * old views and show stale weather.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Fixed at two pages, matching the two cases in instantiateItem.
     */
    @Override
    public int getCount() {
        return 2;
    }

    /**
     * The three swipe callbacks from LockScreenSwipeListener take no action in this adapter.
     */
    @Override
    public void onSwipeStart() {

    }

    @Override
    public void onSwipeEnd() {

    }

    @Override
    public void onSwipeCancel() {

    }

    /**
     * Empty interface; the constructor accepts one but keeps no reference.
     */
    public interface ScreenCallback {
    }

    /**
     * Per-page holder of view references. The banner fills one group of fields and the detail page
     * another, so the other page's fields stay null, and each instantiateItem call creates a fresh
     * holder.
     */
    private class LockScreenViews {
        TextView detailTempText;
        TextView detailTempUnitText;
        TextView detailMaxTempText;
        TextView detailMinTempText;
        TextView detailWindText;
        TextView detailWindSpeedText;
        TextView detailSummaryText;
        TextView sunsetText;
        TextView summaryText;
        ImageView precipIcon;
        ImageView weatherIcon;
        ImageView shareButton;
        ImageView rateButton;
        ImageView settingButton;
        ImageView cameraButton;
        TextView amPmLabelText;
        TextView tempUnitText;
        TextView hourText;
        TextView dayText;
        TextView temperatureText;
        TextView maxTempText;
        TextView minTempText;
        TextView windSpeedText;
        ImageView thumbnailIcon;
        RecyclerView hourlyList;
        RecyclerView dailyDetailList;
        RecyclerView hourlyDetailList;
        LinearLayout leftContainer;
        LinearLayout topAdContainer;
        LinearLayout bottomAdContainer;
        TextView nameText;
        TextView addressText;
        TextView humidityText;
        TextView precipitationText;
        TextView windChillText;
        TextView sunriseText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        UnlockBar unlockBar;
        /**
         * Created on first use by showSettingsDialog and reused for later shows from the same
         * page.
         */
        private Dialog settingsDialog;
    }
}
