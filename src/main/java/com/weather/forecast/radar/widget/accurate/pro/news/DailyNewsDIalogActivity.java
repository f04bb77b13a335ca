/*
 * Shows a weather card for the first saved address as a floating system overlay window rather than
 * as the activity's own content. onCreate returns at once if MainActivity.visible is set.
 * Otherwise it inflates the card, attaches it through WindowManager when drawing over other apps
 * is allowed, binds its views, builds the styled settings-link text and starts an ad load. Each
 * onResume refills the card from stored weather data and closes the activity when there is none or
 * reading fails. onDestroy detaches the overlay.
 */
package com.weather.forecast.radar.widget.accurate.pro.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.util.HtmlBuilder;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.AppFlags;
import com.weather.forecast.radar.widget.accurate.pro.MainActivity;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.Currently;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataDay;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.BaseApplication;
import com.weather.forecast.radar.widget.accurate.pro.util.AdHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;
import com.weather.forecast.radar.widget.accurate.pro.util.WidgetBackgrounds;
import com.weather.forecast.radar.widget.accurate.pro.weather.customview.TextViewIos;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DailyNewsDIalogActivity extends Activity {
    ImageView backgroundImage;
    TextView addressName;
    TextView dateText;
    TextView hourText;
    TextView hourTypeText;
    TextViewIos temperatureText;
    TextView temperatureTypeText;
    ImageView precipTypeImage;
    TextView summaryText;
    TextView windText;
    TextView rainProbabilityText;
    TextView maxTemperatureText;
    TextView minTemperatureText;
    TextView appSettingsLink;
    LinearLayout adsLayout;
    LinearLayout turnOffLayout;
    TextView gotItButton;
    TextView moreDetailsButton;
    private Context context;

    /**
     * Counts taps on the background image and is never reset, so a second tap at any later time
     * opens the main app.
     */
    int clickCount = 0;
    private Address address;
    private WeatherEntity weatherEntity;
    private Currently currently;

    /**
     * Zone offset in milliseconds, passed to DateFormats for the shown date and time.
     */
    private int timeOffset = 0;

    WindowManager windowManager;
    View rootView;
    boolean overlayAllowed;

    /**
     * Reads the first stored address, looks up its weather under a "lat,lng" key and fills every
     * view. A null or empty address list, or any exception while reading, closes the activity
     * instead; examples are null weather data or an empty daily list.
     */
    private void updateWeatherViews() {
        List<Address> addresses = ApplicationModules.getAddressList(this.context);
        if (addresses != null && !addresses.isEmpty()){
           try {
               address = addresses.get(0);
               String location = address.getGeometry().getLocation().getLat() + "," +
                       address.getGeometry().getLocation().getLng();
               weatherEntity = ApplicationModules.getInstance().getWeatherData(DailyNewsDIalogActivity.this.context, location);

               currently = weatherEntity.getCurrently();

               DataDay currentWeatherDaily = weatherEntity.getDaily().getData().get(0);

               // The offset string is in hours: "5.5" becomes 5.5 × 3,600,000 = 19,800,000 ms. A
               // value that is not a number leaves timeOffset unchanged.
               try {
                   timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
               } catch (NumberFormatException e) {
               }

               // Both branches end with timeOffset equal to the chosen zone's current offset,
               // replacing the parsed value. The current-location address uses the device default
               // zone; any other uses the forecast's named zone. Example: a raw offset of
               // 3,600,000 during daylight time with 3,600,000 savings gives 7,200,000.
               if (address.isCurrentAddress) {
                   int currentTimeOffset = TimeZone.getDefault().getRawOffset();
                   Date today = Calendar.getInstance().getTime();
                   boolean inDaylightSavings = TimeZone.getDefault().inDaylightTime(today);
                   if (inDaylightSavings)
                       currentTimeOffset += TimeZone.getDefault().getDSTSavings();
                   if (timeOffset != currentTimeOffset)
                       timeOffset = currentTimeOffset;
               } else {
                   // TimeZone.getTimeZone returns GMT for an ID it does not recognise, which gives
                   // an offset of 0.
                   TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                   int currentTimeOffset = timeZone.getRawOffset();
                   Date today = Calendar.getInstance().getTime();
                   boolean inDaylightSavings = timeZone.inDaylightTime(today);
                   if (inDaylightSavings)
                       currentTimeOffset += timeZone.getDSTSavings();
                   if (timeOffset != currentTimeOffset)
                       timeOffset = currentTimeOffset;
               }

               int iconResourceId = AppUtils.getWeatherIconResource(currently.getIcon());
               int humidIconId = R.drawable.humidity;
               int precipIconResourceId = iconResourceId;
               // Case-sensitive match: any summary containing "Humid" shows the humidity drawable
               // instead of the weather icon.
               if (currently.getSummary().contains("Humid")) {
                   precipIconResourceId = humidIconId;
               }
               backgroundImage.setImageResource(WidgetBackgrounds.getWidgetBackground(currently.getIcon()));
               precipTypeImage.setImageResource(precipIconResourceId);
               dateText.setText(DateFormats.getDateLabel(DailyNewsDIalogActivity.this.context, timeOffset));
               // The 24-hour text is set first and the suffix cleared; in 12-hour mode both are
               // overwritten with hh:mm and the AM/PM marker.
               hourText.setText(DateFormats.formatNow(timeOffset, "HH:mm"));
               hourTypeText.setText("");
               if (AppUtils.is12HourFormat(context)) {
                   hourText.setText(DateFormats.formatNow(timeOffset, "hh:mm"));
                   hourTypeText.setText(DateFormats.formatNow(timeOffset, "a"));
               }

               summaryText.setText(AppUtils.getSummaryText(currently.getSummary(), context));

               addressName.setText(address.getFormatted_address());

               // In Fahrenheit mode the stored values are shown rounded without conversion;
               // otherwise each goes through toCelsius first. Only the current Celsius temperature
               // also passes through formatTemperature.
               if (AppUtils.isFahrenheit(context)) {
                   temperatureText.setText("" + (Math.round(currently.getTemperature())));
                   minTemperatureText.setText("" + (Math.round(currentWeatherDaily.getTemperatureMin())));
                   maxTemperatureText.setText("" + (Math.round(currentWeatherDaily.getTemperatureMax())));
                   temperatureTypeText.setText("F");
               } else {
                   temperatureText.setText(
                           AppUtils.formatTemperature(Math.round(AppUtils.toCelsius(currently.getTemperature()))));
                   minTemperatureText.setText("" + (Math.round(AppUtils.toCelsius(currentWeatherDaily.getTemperatureMin()))));
                   maxTemperatureText.setText("" + (Math.round(AppUtils.toCelsius(currentWeatherDaily.getTemperatureMax()))));
                   temperatureTypeText.setText("C");
               }

               String windSpeedValue = AppUtils.formatWindSpeed(context, currently.getWindSpeed());
               String windBearingValue = AppUtils.getWindDirection(currently.getWindBearing(), context);
               windText.setText(windSpeedValue + ", " + windBearingValue);

               StringBuilder sb = new StringBuilder();
               if (!AppUtils.hasNoPrecipType(context, currently.getPrecipType())) {
                   sb.append("(");
                   sb.append(AppUtils.getPrecipTypeName(context, currently.getPrecipType()));
                   sb.append(")");
               }
               // Probability is a fraction from 0 to 1: 0.37 rounds to 37 and shows as "37%". When
               // a precipitation type is present it is prefixed by "(name)" with no space.
               sb.append(Math.round(currently.getPrecipProbability() * 100)).append("%");
               rainProbabilityText.setText(sb.toString().trim());
           }catch (Exception e){
               finish();
               e.printStackTrace();
           }
        }else
            finish();
    }



    @Override
    public void finish() {
        super.finish();
        Log.d("CheckAct", "finish");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CheckAct", "onCreate "+MainActivity.visible);
        // When the main screen is visible the card is skipped. Finishing inside onCreate means
        // onResume never runs, so updateWeatherViews never touches the unbound views.
        if(MainActivity.visible){
            finish();
            return;
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        context = this;
        rootView = inflater.inflate(R.layout.view_weather_news, null);
        // Wrap-content window of overlay type: TYPE_APPLICATION_OVERLAY from Android O, TYPE_PHONE
        // before. It is not focusable, so it takes no key input. It is not touch-modal, so touches
        // outside go to the windows behind, and WATCH_OUTSIDE_TOUCH reports them as outside
        // events. SHOW_WHEN_LOCKED lets it appear over the lock screen.
        final WindowManager.LayoutParams widgetParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, // Width
                WindowManager.LayoutParams.WRAP_CONTENT, // Height
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, // Layout parameter type
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, // Layout parameter flags
                PixelFormat.TRANSLUCENT // Pixel format
        );
        // Settings.canDrawOverlays exists only from Android M; earlier versions are treated as
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayAllowed = Settings.canDrawOverlays(this);
        } else {
            overlayAllowed = true;
        }
        // Without the permission the view is never attached and the activity, which has nothing
        // else to show, closes. bindViews still works on the detached rootView.
        if (overlayAllowed) {
            windowManager.addView(rootView, widgetParams);
        } else {
            finish();
        }


        bindViews();

        // The link text is the white description, a space, then the settings label in #42A8D0. It
        // is assembled as HTML and parsed into a styled string.
        HtmlBuilder cs = new HtmlBuilder();
        HtmlBuilder.Font whiteTextSpan = cs.font();
        whiteTextSpan.color(Color.WHITE);
        whiteTextSpan.text(context.getString(R.string.lbl_turn_off_feature_description));
        whiteTextSpan.close().append(" ");
        cs.b();


        HtmlBuilder.Font blueTextSpan = cs.font();
        blueTextSpan.color(Color.parseColor("#42A8D0"));
        blueTextSpan.text(context.getString(R.string.lbl_app_settings));
        blueTextSpan.close();

        // fromHtml with a mode flag exists from Android N; the one-argument form is used below
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appSettingsLink.setText(Html.fromHtml(cs.toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            appSettingsLink.setText(Html.fromHtml(cs.toString()));
        }

        // This visibility also decides the base height that adjustAdHeight uses.
        if (WeatherNewsHelper.shouldShowTurnOffDescription(context)) {
            turnOffLayout.setVisibility(View.VISIBLE);
        } else {
            turnOffLayout.setVisibility(View.GONE);
        }
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Detaching throws when the view was never attached, as after an early finish in
            // onCreate; the exception is caught and printed.
            windowManager.removeView(rootView);
            windowManager.removeViewImmediate(rootView);
            rootView = null;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateWeatherViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // disable go back to previous activity
    }

    private AdView adView;

    private void loadAd() {
        // No ad is requested unless AppFlags.NETWORK_CHECK_ENABLED is set and a network is
        // connected. In that case adjustAdHeight is never called and the background keeps its
        // layout height.
        if (AppFlags.NETWORK_CHECK_ENABLED && UtilsLib.isNetworkConnect(context))
            adView = AdHelper.createWeatherNewsBanner(context, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load applies the base height with no extra padding.
                    adjustAdHeight(0);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                        showAd(adView);
                    }
                }
            });
    }

    private void openMainActivity() {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task, dropping any
        // activities already in that task.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(mainIntent);
    }

    public void showAd(AdView adView) {
        if (adView != null) {
            AdHelper.attachAdView(adsLayout, adView);
            // Extends the background by 103 dp once the banner is attached.
            adjustAdHeight(103);
        }
    }

    /**
     * Sets the background height in dp, then converts it to pixels: a base of 255, or 285 when the
     * turn-off section shows, plus paddingBottom. With that section and a loaded ad this gives 285
     * + 103 = 388 dp; after a failed load it gives 285 dp.
     */
    public void adjustAdHeight(int paddingBottom) {
        FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
        int defaultHeight = 255;
        if (WeatherNewsHelper.shouldShowTurnOffDescription(context)) {
            defaultHeight = 285;
        }
        viewParams.height = UtilsLib.convertDPtoPixel(context, defaultHeight + paddingBottom);
        backgroundImage.setLayoutParams(viewParams);
    }

    /**
     * Must run after rootView is inflated. Every lookup goes through rootView because the card
     * lives in the overlay window and no content view is set.
     */
    public void bindViews() {
        backgroundImage = rootView.findViewById(R.id.iv_background_weather_news);
        addressName = rootView.findViewById(R.id.tv_address_name);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        hourTypeText = rootView.findViewById(R.id.tvHourType);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureTypeText = rootView.findViewById(R.id.tvTypeTemperature);
        precipTypeImage = rootView.findViewById(R.id.ivPrecipType);
        summaryText = rootView.findViewById(R.id.tvSummary);
        windText = rootView.findViewById(R.id.tvWind);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        maxTemperatureText = rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = rootView.findViewById(R.id.tvMinTemperature);
        appSettingsLink = rootView.findViewById(R.id.tv_link_app_settings);
        adsLayout = rootView.findViewById(R.id.ll_ads_weather_news);
        turnOffLayout = rootView.findViewById(R.id.ll_turn_off_feature);
        gotItButton = rootView.findViewById(R.id.btn_got_it);
        moreDetailsButton = rootView.findViewById(R.id.btn_more_details);

        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ++clickCount;
                if (clickCount >= 2) {
                    openMainActivity();
                    finish();
                }
            }
        });

        appSettingsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity is started with the OPEN_APP_SETTINGS extra only when
                // BaseApplication.isActive() is false; the card closes either way.
                if (!BaseApplication.isActive()) {
                    Intent intent = new Intent(DailyNewsDIalogActivity.this.context, MainActivity.class);
                    intent.putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
                    // CLEAR_TOP closes activities above an existing MainActivity in its task
                    // instead of stacking a new instance on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    DailyNewsDIalogActivity.this.context.startActivity(intent);
                }
                finish();
            }
        });

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        moreDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onDestroy is called directly so the overlay window is removed before the
                // activity finishes and MainActivity opens.
                onDestroy();
                finish();
                openMainActivity();
            }
        });
    }
}
