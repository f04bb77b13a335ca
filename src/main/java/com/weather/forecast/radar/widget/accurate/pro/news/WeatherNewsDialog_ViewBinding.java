/*
 * Connects WeatherNewsDialog to its inflated layout. The constructor finds each required view by
 * id, checks its type and stores it in the dialog's package-private fields, then sets click
 * listeners that forward to onClickContainer, onOpenAppSettings, onGotIt and onMoreDetails. The
 * description strings only feed the error thrown when an id is missing or a view has the wrong
 * type. The clickable views are kept in fields so unbind() can remove their listeners. unbind()
 * nulls every bound field and listener and may run only once.
 */
package com.weather.forecast.radar.widget.accurate.pro.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.weather.customview.TextViewIos;

public class WeatherNewsDialog_ViewBinding implements Unbinder {
   /**
    * Set to null by unbind, which is how a repeated unbind is detected.
    */
   private WeatherNewsDialog target;
   /**
    * The four clickable views are held only so unbind can clear their listeners.
    */
   private View containerView;
   private View appSettingsView;
   private View gotItView;
   private View moreDetailsView;

   public WeatherNewsDialog_ViewBinding(final WeatherNewsDialog target, View view) {
      this.target = target;
      // The background image is both a bound field and the tap target for onClickContainer, hence
      // the combined description.
      View backgroundView = Utils.findRequiredView(view, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews' and method 'onClickContainer'");
      target.ivBackgroundWeatherNews = Utils.castView(backgroundView, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews'", ImageView.class);
      containerView = backgroundView;
      // ButterKnife's debouncing listener ignores a click that follows another within the same
      // frame.
      backgroundView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClickContainer();
         }
      });
      target.tvAddressName = Utils.findRequiredViewAsType(view, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
      target.tvDate = Utils.findRequiredViewAsType(view, R.id.tvDate, "field 'tvDate'", TextView.class);
      target.tvHour = Utils.findRequiredViewAsType(view, R.id.tvHour, "field 'tvHour'", TextView.class);
      target.tvHourType = Utils.findRequiredViewAsType(view, R.id.tvHourType, "field 'tvHourType'", TextView.class);
      target.tvTemperature = Utils.findRequiredViewAsType(view, R.id.tvTemperature, "field 'tvTemperature'", TextViewIos.class);
      target.tvTypeTemperature = Utils.findRequiredViewAsType(view, R.id.tvTypeTemperature, "field 'tvTypeTemperature'", TextView.class);
      // The ivSummary field is bound to the view with id ivPrecipType.
      target.ivSummary = Utils.findRequiredViewAsType(view, R.id.ivPrecipType, "field 'ivSummary'", ImageView.class);
      target.tvSummary = Utils.findRequiredViewAsType(view, R.id.tvSummary, "field 'tvSummary'", TextView.class);
      target.tvWind = Utils.findRequiredViewAsType(view, R.id.tvWind, "field 'tvWind'", TextView.class);
      target.tvRainProbability = Utils.findRequiredViewAsType(view, R.id.tv_rain_probability, "field 'tvRainProbability'", TextView.class);
      target.tvMaxTemperature = Utils.findRequiredViewAsType(view, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
      target.tvMinTemperature = Utils.findRequiredViewAsType(view, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
      // Same pattern as the background: the settings link is both a field and the trigger for
      // onOpenAppSettings.
      View appSettingsLinkView = Utils.findRequiredView(view, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings' and method 'onOpenAppSettings'");
      target.tvLinkToAppSettings = Utils.castView(appSettingsLinkView, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings'", TextView.class);
      appSettingsView = appSettingsLinkView;
      appSettingsLinkView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onOpenAppSettings();
         }
      });
      target.llAdsWeatherNews = Utils.findRequiredViewAsType(view, R.id.ll_ads_weather_news, "field 'llAdsWeatherNews'", LinearLayout.class);
      target.llTurnOffFeature = Utils.findRequiredViewAsType(view, R.id.ll_turn_off_feature, "field 'llTurnOffFeature'", LinearLayout.class);
      target.llContentNews = Utils.findRequiredViewAsType(view, R.id.ll_content_news, "field 'llContentNews'", LinearLayout.class);
      target.containerWeatherNews = Utils.findRequiredViewAsType(view, R.id.container_weather_news, "field 'containerWeatherNews'", CardView.class);
      // The buttons are not stored in the dialog; they only get listeners.
      gotItView = Utils.findRequiredView(view, R.id.btn_got_it, "method 'onGotIt'");
      gotItView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onGotIt();
         }
      });
      moreDetailsView = Utils.findRequiredView(view, R.id.btn_more_details, "method 'onMoreDetails'");
      moreDetailsView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onMoreDetails();
         }
      });
   }

   @Override
   public void unbind() {
      // A second call finds target null and throws IllegalStateException.
      WeatherNewsDialog target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Clearing target first marks the binding as released for any later call.
         this.target = null;
         // Nulling the fields drops the dialog's references to the views.
         target.ivBackgroundWeatherNews = null;
         target.tvAddressName = null;
         target.tvDate = null;
         target.tvHour = null;
         target.tvHourType = null;
         target.tvTemperature = null;
         target.tvTypeTemperature = null;
         target.ivSummary = null;
         target.tvSummary = null;
         target.tvWind = null;
         target.tvRainProbability = null;
         target.tvMaxTemperature = null;
         target.tvMinTemperature = null;
         target.tvLinkToAppSettings = null;
         target.llAdsWeatherNews = null;
         target.llTurnOffFeature = null;
         target.llContentNews = null;
         target.containerWeatherNews = null;
         // Removing the listeners drops the views' references back to the dialog.
         containerView.setOnClickListener(null);
         containerView = null;
         appSettingsView.setOnClickListener(null);
         appSettingsView = null;
         gotItView.setOnClickListener(null);
         gotItView = null;
         moreDetailsView.setOnClickListener(null);
         moreDetailsView = null;
      }
   }
}
