/*
 * Static helpers shared by screens, widgets and services; the only state they keep is the single
 * progress dialog. Forecast values stay in °F, mph, in/h and hPa and are converted only for
 * display, with unit choices read from PreferenceHelper. Widget redraws go out as explicit update
 * broadcasts to each provider class. The rest map forecast strings to resources, format times in a
 * place's zone, and wrap small view, asset and encoding tasks.
 */
package com.weather.forecast.radar.widget.accurate.pro.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DebugLog;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.news.ScreenStateReceiver;
import com.weather.forecast.radar.widget.accurate.pro.news.WeatherNewsHelper;
import com.weather.forecast.radar.widget.accurate.pro.service.NotificationService;
import com.weather.forecast.radar.widget.accurate.pro.widgets.KWidgetProvider;
import com.weather.forecast.radar.widget.accurate.pro.widgets.NewWidgetProviderTrans;
import com.weather.forecast.radar.widget.accurate.pro.widgets.WidgetProvider;
import com.weather.forecast.radar.widget.accurate.pro.widgets.WidgetProviderTrans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide helpers: unit rules for the forecast values (°F, mph, in/h and hPa as sent), icons and
 * texts for them, dates in a place's zone, settings and system checks, widget redraws, the daily
 * weather-news alarm, the loading dialogs, search keys, assets and the proxy's encodings.
 */
public class AppUtils {
    /**
     * Request code of the overlay permission asked for the lock screen; MainActivity and
     * SettingActivity handle its result.
     */
    public static final int RC_LOCK_SCREEN_OVERLAY = 1102;
    /**
     * Hour of day in the device's default time zone, used by scheduleWeatherNews.
     */
    private static final int WEATHER_NEWS_HOUR = 7;

    /**
     * At most one dialog at a time. showLoadingMessage replaces it and dismissProgressDialog
     * clears it; being static, it holds its Context until then.
     */
    private static ProgressDialog progressDialog;

    // ---- units ----

    public static double toCelsius(double fahrenheit) {
        // The arithmetic stays in double, so 212 gives 180 * 5 / 9 = 100, 32 gives 0 and 50 gives
        // 10.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double toKmh(double mph) {
        // 10 mph gives 16.09344 km/h.
        return mph * 1.609344;
    }

    public static double toMetersPerSecond(double mph) {
        // 10 mph gives 4.4704 m/s.
        return mph * 0.44704;
    }

    public static double toMillimeters(double inches) {
        // 0.1 in/h gives 2.54 mm/h.
        return inches * 25.4;
    }

    public static long toHpa(double hpa) {
        // The value is already in hPa, so it is only rounded, e.g. 1013.6 gives 1014.
        return Math.round(hpa);
    }

    public static long convertToMmHg(double hpa) {
        // 1013.25 hPa times 0.750062 is about 760.0, which rounds to 760.
        return Math.round(hpa * 0.750062);
    }

    /**
     * Atmospheres to two decimals, e.g. 1013.25 hPa gives 1.0.
     */
    public static double convertToAtm(double hpa) {
        // 980 hPa gives 0.9672, times 100 is 96.72, which rounds to 97 and divided by 100.0 gives
        // 0.97. Dividing by 100 as an int would drop the decimals.
        return Math.round(hpa / 1013.25 * 100) / 100.0;
    }

    /**
     * 1 hPa is 1 mbar, so this is the rounded value.
     */
    public static long convertToMbar(double hpa) {
        return Math.round(hpa);
    }

    /**
     * Rounded speed with its unit label, in the unit of "key_wind_speed_unit" (0 km/h, 1 mph,
     * anything else m/s), as the other screens show it.
     */
    public static String formatWindSpeed(Context context, double mph) {
        // An unset preference reads as 0, so km/h is the default.
        int unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
        if (unit == 0) {
            // 10 mph gives 16.09, which rounds to 16, followed by a space and the distance_km
            // string.
            return Math.round(toKmh(mph)) + " " + context.getString(R.string.distance_km);
        } else if (unit == 1) {
            return Math.round(mph) + " " + context.getString(R.string.MPH);
        }
        return Math.round(toMetersPerSecond(mph)) + " " + context.getString(R.string.distance_mpers);
    }

    /**
     * Celsius text as the home screen shows it: 1 to 9 get a leading zero, e.g. 7 gives "07".
     */
    public static String formatTemperature(long celsius) {
        // Zero and negatives get no leading zero: 0 gives "0", -3 gives "-3", and 12 gives "12".
        return (celsius > 0 && celsius < 10 ? "0" : "") + celsius;
    }

    /**
     * Display label of a Precipitation, Pressure or WindSpeed unit.
     */
    public static String getLocalizedName(Context context, Enum<?> unit) {
        // Matches on the enum constant's name, so renaming a constant drops it to the default,
        // which shows the raw name.
        switch (unit.name()) {
            case "mm":
                return context.getString(R.string.mm_str);
            case "in":
                return context.getString(R.string.inch_str);
            case "mmHg":
                return context.getString(R.string.mmhg_str);
            case "inHg":
                return context.getString(R.string.inhg_str);
            case "hPa":
                return context.getString(R.string.hpa_str);
            case "mbar":
                return context.getString(R.string.mbar_str);
            case "Mph":
                return context.getString(R.string.MPH);
            case "Kmh":
                return context.getString(R.string.distance_km);
            case "Ms":
                return context.getString(R.string.distance_mpers);
            case "Knot":
                return context.getString(R.string.knot_str);
            case "Fts":
                return context.getString(R.string.fts_str);
            default:
                return unit.name();
        }
    }

    // ---- weather texts and icons ----

    /**
     * The summary from the string resources when it is a known one, else as sent; null gives "".
     */
    public static String getSummaryText(String summary, Context context) {
        if (summary == null) {
            return "";
        }
        int id;
        // Trimmed and lower-cased with Locale.US, so " Partly Cloudy " still matches and
        // locale-specific casing rules do not change the letters.
        switch (summary.trim().toLowerCase(Locale.US)) {
            case "clear":
                id = R.string.summary_clear;
                break;
            case "partly cloudy":
                id = R.string.summary_partly_cloudy;
                break;
            case "mostly cloudy":
                id = R.string.summary_mostly_cloudy;
                break;
            case "overcast":
                id = R.string.summary_overcast;
                break;
            case "drizzle":
                id = R.string.summary_drizzle;
                break;
            case "light rain":
                id = R.string.summary_light_rain;
                break;
            case "rain":
                id = R.string.summary_rain;
                break;
            case "heavy rain":
                id = R.string.summary_heavy_rain;
                break;
            case "light snow":
                id = R.string.summary_light_snow;
                break;
            case "snow":
                id = R.string.summary_snow;
                break;
            case "sleet":
                id = R.string.summary_sleet;
                break;
            case "breezy":
                id = R.string.summary_breezy;
                break;
            case "windy":
                id = R.string.summary_windy;
                break;
            case "foggy":
                id = R.string.summary_foggy;
                break;
            case "humid":
                id = R.string.summary_humid;
                break;
            default:
                // Unknown summaries are returned untrimmed, exactly as received.
                return summary;
        }
        return context.getString(id);
    }

    /**
     * The 16 points run clockwise from north, 22.5 degrees apart; getWindDirection depends on this
     * order.
     */
    private static final int[] WIND_DIRECTIONS = {R.string.wind_dir_n, R.string.wind_dir_nne,
            R.string.wind_dir_ne, R.string.wind_dir_ene, R.string.wind_dir_e, R.string.wind_dir_ese,
            R.string.wind_dir_se, R.string.wind_dir_sse, R.string.wind_dir_s, R.string.wind_dir_ssw,
            R.string.wind_dir_sw, R.string.wind_dir_wsw, R.string.wind_dir_w, R.string.wind_dir_wnw,
            R.string.wind_dir_nw, R.string.wind_dir_nnw};

    /**
     * Compass point of a bearing in degrees (0 = from the north, clockwise), one of 16.
     */
    public static String getWindDirection(double bearing, Context context) {
        // Brings any bearing into 0 up to 360, e.g. -45 gives -45 % 360 = -45, plus 360 is 315,
        // and 315 % 360 stays 315.
        double degrees = (bearing % 360 + 360) % 360;
        // Rounds to the nearest point: 315 / 22.5 = 14 gives NW, and 350 / 22.5 = 15.56 rounds to
        // 16, which % 16 turns into 0, north.
        return context.getString(WIND_DIRECTIONS[(int) Math.round(degrees / 22.5) % 16]);
    }

    /**
     * Drawable of a forecast icon name; null, "" and unknown names give the unknown icon.
     */
    public static int getWeatherIconResource(String icon) {
        // A switch on a null String throws NullPointerException, so null is handled first.
        if (icon == null) {
            return R.drawable.ic_weather_unknown;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day;
            case "clear-night":
                return R.drawable.ic_weather_clear_night;
            case "rain":
                return R.drawable.ic_weather_rain;
            case "snow":
                return R.drawable.ic_weather_snow;
            case "sleet":
                return R.drawable.ic_weather_sleet;
            case "wind":
                return R.drawable.ic_weather_wind;
            case "fog":
                return R.drawable.ic_weather_fog;
            case "cloudy":
                return R.drawable.ic_weather_cloudy;
            case "partly-cloudy-day":
                return R.drawable.ic_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_weather_partly_cloudy_night;
            default:
                return R.drawable.ic_weather_unknown;
        }
    }

    public static boolean hasNoPrecipType(Context context, String precipType) {
        // Blank text counts as no type, like null.
        return precipType == null || precipType.trim().isEmpty();
    }

    /**
     * Label of a precipitation type (rain, snow, sleet); other types as sent.
     */
    public static String getPrecipTypeName(Context context, String precipType) {
        // A null precipType throws NullPointerException here; hasNoPrecipType tests for that case.
        switch (precipType.trim().toLowerCase(Locale.US)) {
            case "rain":
                return context.getString(R.string.precip_type_rain);
            case "snow":
                return context.getString(R.string.precip_type_snow);
            case "sleet":
                return context.getString(R.string.precip_type_sleet);
            default:
                return precipType;
        }
    }

    // ---- dates in a place's zone (an id such as "Europe/Paris") ----

    public static String formatDate(long millis, String timeZone, String pattern) {
        // A new format on every call means no instance is shared between threads; SimpleDateFormat
        // is not thread-safe. The default locale gives names in the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // TimeZone.getTimeZone falls back to GMT for an unknown id.
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date(millis));
    }

    /**
     * Full weekday name of a time in seconds, e.g. "Monday".
     */
    public static String formatDayName(long seconds, String timeZone, Context context) {
        // The multiplication is done in long, e.g. 1700000000 gives 1700000000000 ms.
        return formatDate(seconds * 1000L, timeZone, "EEEE");
    }

    /**
     * Weekday and date of a time in seconds, e.g. "Mon, Mar 4".
     */
    public static String formatDayDate(long seconds, String timeZone, Context context) {
        return formatDate(seconds * 1000L, timeZone, "EEE, MMM d");
    }

    // ---- settings and system state ----

    public static boolean isFahrenheit(Context context) {
        // Stored as text. parseBoolean is true only for "true" in any case, so a missing value
        // means Celsius.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        // Same rule as isFahrenheit: missing means the 24-hour clock.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    /**
     * The app has no setting for it, so callers always use the short address name (false).
     */
    public static boolean isShortAddressEnabled(Context context) {
        return false;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either the GPS or the network provider is on; false when there is no location
        // service.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                // Services are matched by fully qualified class name.
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when a process of the package is alive.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, so it is checked before the loop.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                // Compares process names; an app's main process is named after its package.
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the overlay permission screen for the lock screen; the result comes back under
     * {@link #RC_LOCK_SCREEN_OVERLAY}.
     */
    public static void requestLockScreenPermission(Activity activity) {
        // The "package:" URI opens this app's own entry on the overlay settings page.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, RC_LOCK_SCREEN_OVERLAY);
    }

    /**
     * The overlay permission asked for the weather news was granted: the news is turned on, which
     * schedules it.
     */
    public static void onOverlayPermissionGranted(Activity activity) {
        WeatherNewsHelper.setNewsEnabled(activity, true);
    }

    // ---- widgets, places and app events ----

    /**
     * Asks every widget provider to redraw all its widgets.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Only these four provider classes are redrawn; a provider missing from this array gets no
        // update.
        Class<?>[] providers = {WidgetProvider.class, WidgetProviderTrans.class,
                NewWidgetProviderTrans.class, KWidgetProvider.class};
        for (Class<?> provider : providers) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            // Providers with no widget placed get no broadcast.
            if (ids != null && ids.length > 0) {
                // An explicit intent, so only this provider receives it, with all of its widget
                // ids.
                Intent intent = new Intent(context, provider);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Key of a place's cached weather, e.g. "10.5,106.7".
     */
    public static String toAddressId(double lat, double lng) {
        // Uses Double.toString for each part, e.g. 10 and 106.7 give "10.0,106.7". The same
        // coordinates always give the same key.
        return lat + "," + lng;
    }

    /**
     * Sets the daily alarm (at 7:00) that shows the weather news; WeatherNewsHelper cancels it with
     * the same request code and intent.
     */
    public static void scheduleWeatherNews(Context context) {
        Intent intent = new Intent(context, ScreenStateReceiver.class);
        intent.putExtra("seAlarmClock", "seAlarmClock");
        // Request code 1 and FLAG_UPDATE_CURRENT reuse the same PendingIntent. setRepeating then
        // replaces any earlier alarm for it instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, WEATHER_NEWS_HOUR);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // If 7:00 today has passed, the first alarm is tomorrow: called at 9:30 it goes off
        // tomorrow at 7:00, called at 6:00 it goes off today at 7:00.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device. Since API 19, repeating alarms are inexact, so delivery may
        // drift from 7:00.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Fresh weather was saved: widgets redraw, and the ongoing notification too when it is on.
     */
    public static void notifyWeatherUpdated(Context context) {
        updateWidgets(context);
        // Starting NotificationService again lets it rebuild the notification from the saved
        // weather.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
            context.startService(new Intent(context, NotificationService.class));
        }
    }

    /**
     * First-run setup: the weather news is on by default, so its alarm is set.
     */
    public static void onFirstLaunch(Context context) {
        // Only schedules when the news is currently enabled.
        if (WeatherNewsHelper.isNewsEnabled(context)) {
            scheduleWeatherNews(context);
        }
    }

    /**
     * The radar page keeps the user's map state in cookies.
     */
    public static void prepareRadar(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    // ---- dialogs and views ----

    /**
     * An indeterminate "loading" dialog, built but not shown.
     */
    public static MaterialDialog createLoadingDialog(Activity activity) {
        // progress(true, 0) makes it indeterminate, and cancelable(false) stops Back from closing
        // it. The caller shows and dismisses it.
        return new MaterialDialog.Builder(activity)
                .content(R.string.alert_loading_data)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * Shows one progress dialog with the message, closing any earlier one.
     */
    public static void showLoadingMessage(Context context, String message) {
        // Closes the earlier dialog first, so two dialogs never stack.
        dismissProgressDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            // Showing fails, for example, when the context is not a running activity; the failure
            // is only logged.
            DebugLog.loge(e);
        }
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Cleared even when dismiss threw, so a stale dialog is never kept.
        progressDialog = null;
    }

    /**
     * Makes a dialog's content widthPercent of the screen width; a height of -1 leaves the height.
     */
    public static void resizeDialogView(Context context, View view, int widthPercent, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view not yet in a layout has no params, so wrap-content params are created.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Multiplies before dividing in int, e.g. 1080 px at 90 gives 97200 / 100 = 972. Dividing
        // first would give 0.
        params.width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        if (height != -1) {
            // Any other value is taken as the height in pixels or a LayoutParams constant.
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Shows a plain colour in place of the weather image.
     */
    public static void applyBackgroundColor(Activity activity, int colorRes, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, colorRes)));
    }

    /**
     * Keeps the screen on while true; false lets it sleep again.
     */
    public static void updateWindowState(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            // The flag applies to the whole window for as long as it is set.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // ---- search, assets and the proxy's encodings ----

    /**
     * Text as place searches compare it: trimmed, lower case, accents removed ("São Paulo" gives
     * "sao paulo").
     */
    public static String toSearchName(String text) {
        if (text == null) {
            return "";
        }
        // NFD splits "ã" into "a" plus a combining mark, and \p{M} removes the marks.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.US).trim();
    }

    /**
     * The whole asset as UTF-8 text, "" when it cannot be read.
     */
    public static String readAsset(Context context, String name) {
        // try-with-resources closes the asset stream on both paths.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * The cities of one country (a Countries.COUNTRIES name), from the asset cities/&lt;name in
     * lower case&gt;.
     */
    public static String getCitiesData(Context context, String country) {
        // Lower-cased with Locale.US, e.g. "Vietnam" reads "cities/vietnam"; a missing file gives
        // "".
        return readAsset(context, "cities/" + country.toLowerCase(Locale.US));
    }

    /**
     * URL-encodes a geocoding query (UTF-8).
     */
    public static String encodeAddress(String address) {
        try {
            // Spaces become "+" and non-ASCII becomes %XX bytes, e.g. "New York" gives "New+York".
            // UTF-8 is always supported, so the catch does not run in practice.
            return URLEncoder.encode(address, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return address;
        }
    }

    /**
     * Encodes the proxy's param field: URL encoding (UTF-8); the server decodes it.
     */
    public static String encodeParams(String params) {
        try {
            // Same encoding as encodeAddress: "a b&c" gives "a+b%26c".
            return URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return params;
        }
    }

    /**
     * The proxy's response body is used as sent.
     */
    public static String decodeResponse(String response) {
        return response;
    }
}
