/*
 * Builds and runs a card-style dialog that shows the current weather of the first stored address.
 * show() inflates the layout, binds views through the generated binding, builds the settings link
 * text, sets up the window, fills it with updateWeatherUi and only then shows it. The data comes
 * from ApplicationModules storage, not from the caller. The dialog field holds the lifecycle
 * state: dismissDialog clears it, and failures in updateWeatherUi dismiss through it. Clicks
 * arrive from the binding at onClickContainer, onGotIt, onMoreDetails and onOpenAppSettings, and
 * each dismissal fires the listener given to show(); unbind() releases the views once the dialog
 * is done.
 */
package com.weather.forecast.radar.widget.accurate.pro.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.util.HtmlBuilder;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.MainActivity;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.Currently;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataDay;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.BaseApplication;
import com.weather.forecast.radar.widget.accurate.pro.service.LockScreen;
import com.weather.forecast.radar.widget.accurate.pro.util.AdHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;
import com.weather.forecast.radar.widget.accurate.pro.util.WidgetBackgrounds;
import com.weather.forecast.radar.widget.accurate.pro.weather.customview.TextViewIos;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WeatherNewsDialog {

    /**
     * setBackgroundHeight sets its height: a base of 255 or 285 dp plus room for an ad.
     */
    ImageView ivBackgroundWeatherNews;

    TextView tvAddressName;

    TextView tvDate;
    TextView tvHour;
    TextView tvHourType;
    TextViewIos tvTemperature;
    TextView tvTypeTemperature;
    ImageView ivSummary;
    TextView tvSummary;
    TextView tvWind;
    TextView tvRainProbability;
    TextView tvMaxTemperature;
    TextView tvMinTemperature;
    /**
     * Holds the HTML-styled link text built in show().
     */
    TextView tvLinkToAppSettings;

    LinearLayout llAdsWeatherNews;

    /**
     * Visible only while the turn-off description is still to be shown.
     */
    LinearLayout llTurnOffFeature;

    LinearLayout llContentNews;


    /**
     * Hidden at the start of updateWeatherUi and made visible once the weather data has been read.
     */
    CardView containerWeatherNews;

    private Address address;
    private WeatherEntity weatherEntity;
    private Currently currently;
    /**
     * Offset from UTC in milliseconds used for the date and clock labels.
     */
    private int timeZoneOffset = 0;

    /**
     * Null before show() and after dismissDialog.
     */
    private Dialog dialog;
    private Context context;
    private Unbinder unbinder;

    /**
     * Stops the LockScreen service if it is running; an exception from stopService is printed and
     * swallowed so the click action still goes on.
     */
    private void stopLockScreen() {
        if (AppUtils.isServiceRunning(context, LockScreen.class)) {
            try {
                Intent intent = new Intent(context, LockScreen.class);
                context.stopService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismissing fires the listener passed to show(); in GetDataService that listener unbinds and
     * stops the service. Clearing the field makes isShowing() report false afterwards, and before
     * the dialog is shown it keeps show() from showing it.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * MainActivity is started only when BaseApplication reports the app inactive. NEW_TASK is
     * needed from this non-Activity context, and CLEAR_TOP drops activities above an existing
     * MainActivity.
     */
    private void openMainActivity() {
        stopLockScreen();
        if (!BaseApplication.isActive()) {
            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Uses the same rule as setBackgroundHeight to set the content height: 255 dp once the
     * turn-off description is no longer shown and 285 dp while it is. It also fixes the card width
     * at 326 dp. The casts require both views to sit in a RelativeLayout.
     */
    private void adjustLayoutSize() {
        int h;
        if (!WeatherNewsHelper.shouldShowTurnOffDescription(context)) {
            //reduce height of content
            h = 255;
        } else {
            //normal height
            h = 285;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llContentNews.getLayoutParams();
        layoutParams.height = UtilsLib.convertDPtoPixel(context, h);
        llContentNews.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) containerWeatherNews.getLayoutParams();
        cardParams.width = UtilsLib.convertDPtoPixel(context, 326);
        containerWeatherNews.setLayoutParams(cardParams);

    }

    /**
     * Any exception during setup is logged; the dialog may then stay unshown and the counters
     * unchanged.
     */
    public void show(final Context context, DialogInterface.OnDismissListener dismissListener) {
        try {
            this.context = context;

            View view = LayoutInflater.from(context).inflate(R.layout.view_weather_news, null);
            // Fills the view fields; the returned Unbinder is what unbind() releases.
            unbinder = ButterKnife.bind(this, view);

            // The text is the turn-off description in white, then a space, then the app settings
            // label in a blue font after the b() call. The whole view is clickable through
            // onOpenAppSettings.
            HtmlBuilder sb = new HtmlBuilder();
            HtmlBuilder.Font hb = sb.font();
            hb.color(Color.WHITE);
            hb.text(context.getString(R.string.lbl_turn_off_feature_description));
            hb.close().append(" ");
            sb.b();

            HtmlBuilder.Font appSettingsString = sb.font();
            appSettingsString.color(Color.parseColor("#42A8D0"));
            appSettingsString.text(context.getString(R.string.lbl_app_settings));
            appSettingsString.close();

            // The flagged fromHtml overload exists from API 24; older versions only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvLinkToAppSettings.setText(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvLinkToAppSettings.setText(Html.fromHtml(sb.toString()));
            }

            dialog = new Dialog(this.context);
            // FEATURE_NO_TITLE has to be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back presses and outside taps do not close the dialog, so only the buttons and the
            // second background tap dismiss it.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            // A system alert window type lets the dialog appear from the service context, which
            // has no activity window.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.setOnDismissListener(dismissListener);

            // Copies the current window attributes, then makes the window full width, as tall as
            // its content and centered.
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // Runs before show so the window appears already filled; when it fails, the early
            // return below also skips the counters.
            updateWeatherUi();
            if (dialog == null) {
                return;
            }
            dialog.show();

            if (WeatherNewsHelper.shouldShowTurnOffDescription(this.context)) {
                llTurnOffFeature.setVisibility(View.VISIBLE);
            } else {
                llTurnOffFeature.setVisibility(View.GONE);
            }

            // Counted once per showing. Example: at count 9 the description is visible now and the
            // count becomes 10; from the next showing it is hidden and the heights drop to 255 dp.
            WeatherNewsHelper.incrementTurnOffCount(this.context);
            WeatherNewsHelper.saveLastShownDate(this.context);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The binding throws if unbound twice, so this must be called once per show().
     */
    public void unbind() {
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Counts taps on the background over the dialog's life; the first tap does nothing, and the
     * second opens MainActivity and dismisses.
     */
    int clickCount = 0;

    void onClickContainer() {
        clickCount++;
        if (clickCount >= 2) {
            openMainActivity();
            dismissDialog();
        }
    }

    void onGotIt() {
        dismissDialog();
    }

    /**
     * Opens first and dismisses second; the dismissal then runs the listener passed to show().
     */
    void onMoreDetails() {
        openMainActivity();
        dismissDialog();
    }

    /**
     * Here the dialog is dismissed before the launch, and the intent carries the OPEN_APP_SETTINGS
     * extra; nothing starts if the app is active.
     */
    void onOpenAppSettings() {
        stopLockScreen();
        dismissDialog();
        if (!BaseApplication.isActive()) {
            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * A null view, as when no banner was built, is ignored. Example: with the description still
     * shown the background grows to 285 + 103 = 388 dp, otherwise to 255 + 103 = 358 dp.
     */
    public void addAdView(AdView adView) {
        if (adView != null) {
            AdHelper.attachAdView(llAdsWeatherNews, adView);
            setBackgroundHeight(103);
        }
    }

    /**
     * plusHeight is in dp and is added before conversion to pixels; 0 restores the base height.
     * The cast requires the image to sit in a FrameLayout.
     */
    public void setBackgroundHeight(int plusHeight) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivBackgroundWeatherNews.getLayoutParams();
        int h;
        if (!WeatherNewsHelper.shouldShowTurnOffDescription(context)) {
            h = 255;
        } else {
            h = 285;
        }

        layoutParams.height = UtilsLib.convertDPtoPixel(context, h + plusHeight);
        ivBackgroundWeatherNews.setLayoutParams(layoutParams);
    }

    /**
     * Reads weather for the first stored address from storage and fills every label. A missing
     * entity, daily list or current block throws inside the try and dismisses the dialog.
     */
    public void updateWeatherUi() {
        containerWeatherNews.setVisibility(View.GONE);
        adjustLayoutSize();
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList == null || addressList.isEmpty()) {
            dismissDialog();
            return;
        }

        try {
            address = addressList.get(0);
            weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
            currently = weatherEntity.getCurrently();
            DataDay dataDay = weatherEntity.getDaily().getData().get(0);

            containerWeatherNews.setVisibility(View.VISIBLE);
            try {
                // The offset string is in hours. Example: "5.5" gives 5.5 × 60 × 60 × 1000 =
                // 19,800,000 ms.
                timeZoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                // keep the previous offset; it is recomputed from the time zone below
            }

            // For the device location, the device's default zone replaces the parsed offset: raw
            // offset plus DST savings when DST is in effect now. Example: a raw offset of
            // 3,600,000 ms with 3,600,000 ms of DST gives 7,200,000 ms.
            if (address.isCurrentAddress) {
                int currentOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    currentOffset += TimeZone.getDefault().getDSTSavings();
                }
                if (timeZoneOffset != currentOffset) {
                    timeZoneOffset = currentOffset;
                }
            } else {
                // Other addresses use the zone ID from the weather data; Java maps an unknown ID
                // to GMT, which gives an offset of 0.
                TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int currentOffset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    currentOffset += timeZone.getDSTSavings();
                }
                if (timeZoneOffset != currentOffset) {
                    timeZoneOffset = currentOffset;
                }
            }

            int iconResId = AppUtils.getWeatherIconResource(currently.getIcon());
            // A summary containing "Humid", matched case-sensitively, replaces the icon with the
            // humidity drawable; the background still follows the icon code.
            if (currently.getSummary().contains("Humid")){
                iconResId = R.drawable.humidity;
            }
            ivBackgroundWeatherNews.setImageResource(WidgetBackgrounds.getWidgetBackground(currently.getIcon()));
            ivSummary.setImageResource(iconResId);

            // The clock starts in 24-hour form with an empty AM/PM label, and the lines below
            // overwrite it for 12-hour users.
            tvDate.setText(DateFormats.getDateLabel(context, timeZoneOffset));
            tvHour.setText(DateFormats.formatNow(timeZoneOffset, "HH:mm"));
            tvHourType.setText("");

            if (AppUtils.is12HourFormat(context)) {
                tvHour.setText(DateFormats.formatNow(timeZoneOffset, "hh:mm"));
                tvHourType.setText(DateFormats.formatNow(timeZoneOffset, "a"));
            }

            tvSummary.setText(AppUtils.getSummaryText(currently.getSummary(), context));
            tvAddressName.setText(address.getFormatted_address());


            // Fahrenheit values are rounded as stored, so 71.6 shows as 72; for Celsius the
            // conversion happens before rounding.
            if (AppUtils.isFahrenheit(context)) {
                tvTemperature.setText(Math.round(currently.getTemperature())+ "");
                tvMinTemperature.setText(Math.round(dataDay.getTemperatureMin()) + "");
                tvMaxTemperature.setText(Math.round(dataDay.getTemperatureMax()) + "");
                tvTypeTemperature.setText("F");
            } else {
                tvTemperature.setText(AppUtils.formatTemperature(Math.round(AppUtils.toCelsius(currently.getTemperature()))));
                tvMinTemperature.setText(Math.round(AppUtils.toCelsius(dataDay.getTemperatureMin())) + "");
                tvMaxTemperature.setText(Math.round(AppUtils.toCelsius(dataDay.getTemperatureMax())) + "");
                tvTypeTemperature.setText("C");
            }
            String valSpeed = AppUtils.formatWindSpeed(context, currently.getWindSpeed());
            String direction = AppUtils.getWindDirection(currently.getWindBearing(), context);
            tvWind.setText(valSpeed + ", " + direction);

            StringBuilder sb = new StringBuilder();
            // Example: with a precipitation type and a probability of 0.35 the label reads
            // "(name)35%"; without a type it reads just "35%".
            if (!AppUtils.hasNoPrecipType(context, currently.getPrecipType())) {
                sb.append("(").append(AppUtils.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            }
            String precipProbability = sb.append(Math.round(currently.getPrecipProbability() * 100)).append("%").toString();

            tvRainProbability.setText(precipProbability.trim());
        } catch (Exception e) {
            // Any failure dismisses; during show() this also keeps the dialog from being shown.
            dismissDialog();
            e.printStackTrace();
        }
    }

}
