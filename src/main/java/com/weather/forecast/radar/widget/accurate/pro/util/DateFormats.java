/*
 * Formats times as date strings with Joda-Time patterns, locale date styles or the user's chosen
 * date format. Where a timezone argument is taken, it is a place's UTC offset in milliseconds
 * rather than the device's zone. formatShortDate and formatCurrentDate print in the device's
 * default zone instead. Every method catches any exception, logs it through DebugLog and returns
 * an empty string, so a bad pattern or offset never reaches the caller as an error. getDateLabel
 * combines formatInZone and formatUserDate.
 */
package com.weather.forecast.radar.widget.accurate.pro.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormats {

    /**
     * timezone is an offset in milliseconds: 19800000 gives +05:30, so UTC millis 0 with pattern
     * "HH:mm" prints "05:30". An offset beyond ±24 hours makes forOffsetMillis throw, and the
     * result is empty. Month and day names follow the default locale.
     */
    public static String formatInZone(long utcTime, int timezone, String pattern) {
        String dateString = "";
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);

            DateTimeZone dtZone = DateTimeZone.forOffsetMillis(timezone);
            dateString = formatter.print(new DateTime(utcTime, dtZone));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * Same as formatInZone, applied to the current time.
     */
    public static String formatNow(int timezone, String pattern) {
        String dateString = "";
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);

            DateTimeZone dtZone = DateTimeZone.forOffsetMillis(timezone);
            dateString = formatter.print(new DateTime(System.currentTimeMillis(), dtZone));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * Prefixes the short weekday unless the user-format date already starts with it. With weekday
     * "Mon", a date "Mon, 5 Jan" is kept as is, while "5 Jan" becomes "Mon, 5 Jan". If the date
     * comes back empty, trim leaves just "Mon,".
     */
    public static String getDateLabel(Context context, int timezone) {
        StringBuilder sb = new StringBuilder();
        String weekday = formatInZone(System.currentTimeMillis(), timezone, "EEE");
        String fmtDate = formatUserDate(context, System.currentTimeMillis(), timezone);
        if (!fmtDate.startsWith(weekday)) {
            sb.append(weekday).append(", ");
        }
        sb.append(fmtDate);
        return sb.toString().trim();
    }

    /**
     * Prints the locale's long date style in the place's offset. On Android N and later it uses
     * the first configured locale, and before that the single configuration locale.
     */
    public static String formatLongDate(long time, int timezone, Context context) {
        String dateString = "";
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            DateTimeFormatter formatter = DateTimeFormat.longDate().withLocale(locale);

            DateTimeZone dtZone = DateTimeZone.forOffsetMillis(timezone);
            DateTime dtInZone = new DateTime(time, dtZone);

            dateString = formatter.print(dtInZone);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * Like formatLongDate but with a caller pattern; the locale decides month and weekday names.
     */
    public static String formatWithPatternAndLocale(long time, int timezone, String pattern, Context context) {
        String dateString = "";
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern).withLocale(locale);

            DateTimeZone dtZone = DateTimeZone.forOffsetMillis(timezone);
            DateTime dtInZone = new DateTime(time, dtZone);

            dateString = formatter.print(dtInZone);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * Prints today's date in the locale's medium style with no time part, which is what style "M-"
     * means. The formatter gets plain millis and no zone, so it uses the device's default zone,
     * not a place offset.
     */
    public static String formatShortDate(Context context) {
        String dateString = "";
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            long now = Calendar.getInstance().getTime().getTime();
            DateTimeFormatter formatter = DateTimeFormat.forStyle("M-").withLocale(locale);

            dateString = formatter.print(now);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * Same as formatShortDate, but with a caller-supplied Joda-Time pattern.
     */
    public static String formatCurrentDate(Context context, String dateFormat) {
        String dateString = "";
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            long now = Calendar.getInstance().getTime().getTime();
            DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat).withLocale(locale);

            dateString = formatter.print(now);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * @param time     of a place
     * @param timezone of a place
     * @return formatted date string using the user preference date format or the system date format
     */
    public static String formatUserDate(Context context, long time, int timezone) {
        String dateString = "";
        try {

            DateTimeZone dtZone = DateTimeZone.forOffsetMillis(timezone);
            DateTime dateTime = new DateTime(time, dtZone);
            // An empty or "SYSTEM_DATE_FORMAT" preference falls back to the system date setting.
            // Any other value is taken as a Joda-Time pattern.
            String userDateFmt = SharedPreference.getString(context, "DATE_FORMAT", "");

            if (userDateFmt.isEmpty() || userDateFmt.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                String stringDateFmt = android.provider.Settings.System.getString(context.getContentResolver(), Settings
                        .System.DATE_FORMAT);
                java.text.DateFormat df;
                // With no system pattern set, Android's medium date format for the context is
                // used. Otherwise the setting is parsed as a SimpleDateFormat pattern, whose
                // letters follow java.text rules rather than Joda's.
                if (TextUtils.isEmpty(stringDateFmt)) {
                    df = DateFormat.getMediumDateFormat(context.getApplicationContext());
                } else {
                    df = new SimpleDateFormat(stringDateFmt);
                }
                // The place's offset, not the device zone.
                df.setTimeZone(dtZone.toTimeZone());

                dateString = df.format(dateTime.getMillis()).trim();
            } else {
                // A stored pattern that Joda rejects throws here, and the method returns an empty
                // string.
                DateTimeFormatter formatter = DateTimeFormat.forPattern(userDateFmt);
                dateString = formatter.print(dateTime);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }
}
