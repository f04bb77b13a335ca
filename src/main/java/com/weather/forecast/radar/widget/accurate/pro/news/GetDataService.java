/*
 * Shows the weather news dialog for the first stored address, using cached weather when it is at
 * most 15 minutes old and otherwise requesting fresh data through WeatherFetcher, whose result
 * comes back to onRequestResponse. That callback parses the JSON, stamps and saves it, posts an
 * update notice on a worker thread and opens WeatherNewsDialog. Meanwhile loadAd builds a banner
 * that reaches the dialog either when the dialog is created or when the ad loads. The fields
 * address, adView and weatherNewsDialog carry state between onHandleWork, the callbacks and the ad
 * listener. The service calls stopSelf when there is no address, on failures, on request errors
 * and when the dialog is dismissed.
 */
package com.weather.forecast.radar.widget.accurate.pro.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.core.app.JobIntentService;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.AppFlags;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestCallback;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.network.WeatherFetcher;
import com.weather.forecast.radar.widget.accurate.pro.util.AdHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.JsonParser;

import java.util.List;

public class GetDataService extends JobIntentService implements RequestCallback, DialogInterface.OnDismissListener {

    private WeatherFetcher weatherFetcher;
    private WeatherEntity weatherEntity;
    /**
     * Set in onHandleWork and read again in onRequestResponse to label and key the saved data, so
     * the callback relies on onHandleWork having run first.
     */
    private Address address;
    /**
     * Assigned in onCreate; onRequestResponse does nothing while it is still null.
     */
    private Context context;
    /**
     * Stays null when loadAd skips the banner; addAdView then ignores it.
     */
    private AdView adView;
    /**
     * Cleared in onDismiss, so the next showWeatherNews builds a fresh dialog.
     */
    private WeatherNewsDialog weatherNewsDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Only the first address is used, the same entry that updateWeatherUi in the dialog reads.
        List<Address> addressList = ApplicationModules.getAddressList(context);

        // With no address nothing is fetched, shown or loaded, and the service stops.
        if (addressList == null || addressList.isEmpty()) {
            stopSelf();
            return;
        }

        try {
            address = addressList.get(0);
            weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
            // Cached data younger than 15 minutes is used without a new request
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() <= 15 * 60 * 1000) {
                // Passing the cache back as JSON lets cached and fresh data share one parse and
                // save path; the cache keeps its own time. The 15-minute limit is 15 × 60 × 1000 =
                // 900,000 ms.
                String json = new Gson().toJson(weatherEntity);
                // This runs synchronously, so the dialog is up before loadAd creates the banner;
                // the banner then arrives through onAdLoaded.
                onRequestResponse(RequestType.WEATHER_REQUEST, json, "");
            } else {
                // The service is its own callback: results come to onRequestResponse and failures
                // to onRequestError.
                weatherFetcher = new WeatherFetcher(RequestType.WEATHER_REQUEST, this);
                weatherFetcher.fetchWeather15Min(address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng(), 0L);
            }
        } catch (Exception e) {
            // A failed lookup or request setup stops the service and skips the ad.
            e.printStackTrace();
            stopSelf();
            return;
        }
        // Runs after both branches, including the cache path whose dialog is already showing.
        loadAd();
    }

    @Override
    public void onRequestResponse(RequestType requestType, String result, String tag) {

        if (context == null) {
            return;
        }
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // A null or empty result ends here without a dialog and without stopping the service.
            if (result != null && !result.isEmpty()) {
                try {
                    // This local shadows the field, which keeps the value read in onHandleWork.
                    WeatherEntity weatherEntity = JsonParser.fromJson(result, WeatherEntity.class);
                    if (weatherEntity != null) {
                        weatherEntity.setAddressFormatted(address.getFormatted_address());
                        // Only fresh data, which carries no time yet, is stamped.
                        if (weatherEntity.getUpdatedTime() == 0) {
                            weatherEntity.setUpdatedTime(System.currentTimeMillis());
                        }
                        if (address != null) {
                            // Saved under the same address id that onHandleWork reads, so a run
                            // within the next 15 minutes finds it.
                            ApplicationModules.getInstance().saveWeatherData(context, ApplicationModules.getAddressId(address), weatherEntity);
                        }
                        new Thread(() -> AppUtils.notifyWeatherUpdated(context)).start();
                    }
                    // Shown even when parsing yields null, because the dialog reads its data from
                    // storage and not from this entity.
                    showWeatherNews();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                    return;
                }
            }
        }
    }

    @Override
    public void onRequestError(RequestType requestType, int errorCode, String message) {
        // Any request error ends the service with no dialog.
        stopSelf();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Nulling the field after unbind keeps a second dismissal from unbinding again, which the
        // binding would reject with an exception.
        if (weatherNewsDialog != null) {
            weatherNewsDialog.unbind();
            weatherNewsDialog = null;
        }
        stopSelf();
    }

    private void loadAd() {
        // The banner is built only when the flag is on and the device is online; otherwise adView
        // stays null.
        if (AppFlags.NETWORK_CHECK_ENABLED && UtilsLib.isNetworkConnect(context)) {
            adView = AdHelper.createWeatherNewsBanner(context, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // A failed ad sets the background back to its base height.
                            if (weatherNewsDialog != null) {
                                weatherNewsDialog.setBackgroundHeight(0);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (adView != null) {
                                adView.setVisibility(View.VISIBLE);
                                // If the dialog is not up yet, showWeatherNews attaches adView
                                // when it creates the dialog.
                                if (weatherNewsDialog != null)
                                    weatherNewsDialog.addAdView(adView);
                            }
                        }
                    }
            );
        }
    }

    private void showWeatherNews() {
        DebugLog.loge("showWeatherNews");
        // A dialog already on screen is kept, so a second response does not stack another one on
        // top.
        if(weatherNewsDialog == null || !weatherNewsDialog.isShowing()) {
            weatherNewsDialog = new WeatherNewsDialog();
            weatherNewsDialog.show(context, this);
            weatherNewsDialog.addAdView(adView);
        }

    }
}
