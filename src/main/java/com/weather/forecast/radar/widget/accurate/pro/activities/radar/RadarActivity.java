/*
 * Shows a radar map for one location in a WebView and lets the user switch its overlay layer.
 * onCreate reads the location from the launching intent and builds a RadarPresenter, which pushes
 * the address back through showAddress. It then starts a banner ad and loads the map page with
 * latitude, longitude, overlay and unit in the query. Page start and finish callbacks toggle a
 * progress overlay and a 90-second timeout posted on a shared Handler. Later layer and position
 * changes are sent into the loaded page as JavaScript instead of reloading it, and a menu choice
 * arrives through onRadarTypeSelected.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.AppFlags;
import com.weather.forecast.radar.widget.accurate.pro.activities.radar.dropdown.DropMenuView;
import com.weather.forecast.radar.widget.accurate.pro.base.BaseActivity;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.AppSettings;
import com.weather.forecast.radar.widget.accurate.pro.models.radar.RadarType;
import com.weather.forecast.radar.widget.accurate.pro.util.AdHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.radar.RadarUtils;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig;

public class RadarActivity extends BaseActivity implements RadarView {
    private Context context;

    LinearLayout btnBackRadar;
    TextView tvAddressRadar;
    TextView tvTypeRadar;
    ImageView ivDropMenu;
    ImageView ivCloseRadar;
    LinearLayout btnDropMenuRadar;
    LinearLayout viewTitleRadar;
    WebView webViewRadar;
    ProgressBar progressBar;
    TextView tvProgress;
    RelativeLayout rlProgress;
    ImageView btnRadarReload;
    ImageView btnRadarGift;
    FrameLayout frDropMenuRadar;
    RelativeLayout rlContentRadar;
    LinearLayout llAdsRadar;

    private RadarPresenter presenter;
    private DropMenuView dropMenuView;
    private String addressName;
    private Handler handler;

    /**
     * True while the overlay-type menu is on screen; toggleDropMenu flips it and
     * onRadarTypeSelected clears it.
     */
    private boolean dropMenuOpen = false;
    private boolean pageLoaded = false;

    /**
     * Both stay 0 when the intent has no ADDRESS_NAME; onReload and setLocation reuse these values
     * after start-up.
     */
    private double latitude = 0d;
    private double longitude = 0d;

    /**
     * Overlay key passed to RadarUtils; onCreate replaces this default with the saved preference,
     * and a menu choice replaces it again.
     */
    private String overlayType = RadarUtils.DEFAULT_OVERLAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        // Must come before setupWebView and the title at the end of onCreate, since both read
        // overlayType.
        overlayType = PreferenceHelper.getRadarType(context);

        // Coordinates must be read before the presenter is built and before setupWebView puts them
        // into the URL.
        readIntentExtras();

        presenter = new RadarPresenter(context, addressName, latitude, longitude);
        // attachView has to come before initialize, because initialize reaches the view through
        // getView to send settings and the address.
        presenter.attachView(this);
        presenter.initialize();

        setupBanner();
        setupWebView();
        tvTypeRadar.setText(RadarUtils.getRadarTitle(context, overlayType));
    }

    @Override
    protected void onDestroy() {
        // Any exception is swallowed so super.onDestroy still runs; handler stays null until a
        // page start or finish creates it, and removing the timeout first keeps it from touching a
        // destroyed WebView.
        try {
            if (handler != null) handler.removeCallbacks(loadTimeoutTask);
            webViewRadar.stopLoading();
            webViewRadar.destroy();
            presenter.detachView();
        } catch (Exception ex) {
            // not-op
        }
        super.onDestroy();
    }

    private void readIntentExtras() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // Latitude and longitude are read only when ADDRESS_NAME is present; otherwise the
            // name stays null and the position stays at 0,0.
            if (args.containsKey("ADDRESS_NAME")) {
                addressName = getIntent().getStringExtra("ADDRESS_NAME");
                latitude = getIntent().getDoubleExtra("ADDRESS_LAT", 0.0d);
                longitude = getIntent().getDoubleExtra("ADDRESS_LNG", 0.0d);
            }
        }
    }

    // Stops the page load if it has not finished within 90 seconds
    private void scheduleLoadTimeout() {
        // Created lazily and shared with onPageFinished; removing before posting keeps at most one
        // pending timeout per load.
        if (handler == null) handler = new Handler();
        handler.removeCallbacks(loadTimeoutTask);
        handler.postDelayed(loadTimeoutTask, 90000L);
    }

    /**
     * Only stops loading and hides the progress overlay; nothing here makes the WebView visible
     * again after onPageStarted hid it.
     */
    Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    void onBack() {
        onBackPressed();
    }

    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    /**
     * Recenters the loaded page and reapplies the current layer through JavaScript instead of
     * loading the URL again.
     */
    void onReload() {
        setLocation(latitude, longitude);
    }

    void onShowGift() {

    }

    public void setupBanner() {
        // gift button is not shown
        btnRadarGift.setVisibility(View.GONE);
        // First of three banner ids; loadBannerAd moves to the next id each time a load fails.
        loadBannerAd(getString(R.string.banner_radar_retry_0));
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        // Built from latitude, longitude and overlayType, so readIntentExtras and the preference
        // read in onCreate must already have run.
        String url = "https://radar.example/en/radar-mobile" +
                "?lat=" + latitude +
                "&lng=" + longitude +
                "&overlay=" + RadarUtils.toOverlayParam(overlayType) +
                RadarUtils.toUnitParam(asContext(), overlayType);

        // JavaScript has to be on for the javascript: calls in changeLayer, changeMetric and
        // setLocation to run.
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.loadUrl(url);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);

        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Shows the 0 to 100 progress as text, so a value of 45 appears as "45%"; any
                    // exception is ignored.
                    tvProgress.setText(String.format("%d%%", newProgress));
                } catch (Exception e) {
                    // not-op
                }
            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // Guards the case where no page start has created the Handler yet, since the
                    // reveal below is posted on it.
                    if (handler == null) handler = new Handler();
                    handler.removeCallbacks(loadTimeoutTask);
                } catch (Exception ex) {
                    // not-op
                }

                // pageLoaded is cleared by each page start, so the reveal is posted once per load.
                // A second finish of the same load only cancels the timeout.
                if (!pageLoaded) {
                    pageLoaded = true;

                    // A zero delay still defers the reveal to a later pass of the message loop
                    // instead of running it inside this callback.
                    handler.postDelayed(() -> {
                        if (rlProgress != null) {
                            rlProgress.setVisibility(View.GONE);
                            webViewRadar.setVisibility(View.VISIBLE);
                        }
                    }, 0L);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start hides the map, shows the progress overlay, rearms the timeout
                // and lets the next finish reveal the map again.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                pageLoaded = false;

                scheduleLoadTimeout();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    /**
     * Switches the layer by running a JavaScript snippet in the loaded page built from the overlay
     * param, then calls changeMetric so the unit matches the new layer.
     */
    void changeLayer(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("W.store.set('overlay', '");
        builder.append(RadarUtils.toOverlayParam(type));
        builder.append("')");
        webViewRadar.loadUrl("javascript:" + builder.toString());

        DebugLog.loge("changeLayer\n" + builder.toString());
        changeMetric(type);
    }

    void changeMetric(String type) {
        String unit = RadarUtils.toMetricValue(asContext(), type);
        // An empty unit means there is no metric to set for this type, so no second script is
        // sent.
        if (unit.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // For an overlay param p and unit u the script becomes
        // javascript:W.overlays.p.setMetric('u').
        builder.append("W.overlays." + RadarUtils.toOverlayParam(type) + ".setMetric('");
        builder.append(unit);
        builder.append("')");
        webViewRadar.loadUrl("javascript:" + builder.toString());
        DebugLog.loge("changeMetric:\n" + builder.toString());
    }

    private void toggleDropMenu() {
        // The network check applies only when opening; closing the menu works offline.
        if (!dropMenuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        dropMenuOpen = !dropMenuOpen;
        if (dropMenuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    private void hideDropMenu() {
        // Removing the menu view means showDropMenu builds a fresh DropMenuView on each open.
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            dropMenuView = new DropMenuView(asContext(), this);
            frDropMenuRadar.addView(dropMenuView);
        }
    }

    @Override
    public void onSettingsChanged(AppSettings settings) {

    }

    @Override
    public void onRadarTypeSelected(RadarType item) {
        // Clears the flag directly rather than through toggleDropMenu, so the next tap on the icon
        // opens the menu again.
        dropMenuOpen = false;
        tvTypeRadar.setText(item.title);
        hideDropMenu();
        overlayType = item.type;
        changeLayer(overlayType);
    }

    @Override
    public void showAddress(String address) {
        tvAddressRadar.setText(address);
        // Title comes from the same saved preference onCreate read into overlayType.
        tvTypeRadar.setText(RadarUtils.getRadarTitle(context, PreferenceHelper.getRadarType(context)));
    }

    /**
     * Position in the retry chain: 0 for the first id, 1 and 2 for the retry ids; reset to 0 after
     * a success or after the third failure.
     */
    int adRetryCount = 0;

    private void loadBannerAd(String adsId) {
        // With this flag off no banner is created at all.
        if (AppFlags.NETWORK_CHECK_ENABLED) {
            // The static AdConfig.radarBanner is replaced on every attempt.
            AdConfig.radarBanner = AdHelper.createBanner(asContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (AdConfig.radarBanner != null) {
                        AdConfig.radarBanner.setVisibility(View.GONE);
                    }
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsradar: " + adRetryCount + "\n---");
                    // Trace: a failure at 0 sets it to 1 and tries retry_1, a failure at 1 sets it
                    // to 2 and tries retry_2, a failure at 2 resets it to 0 and stops, so a chain
                    // tries at most three ids.
                    if (adRetryCount < 2) {
                        // Detaches the failed banner before the next attempt replaces the static
                        // reference to it.
                        if (AdConfig.radarBanner != null && AdConfig.radarBanner.getParent() != null)
                            ((ViewGroup) AdConfig.radarBanner.getParent()).removeView(AdConfig.radarBanner);
                        adRetryCount++;
                        if (adRetryCount == 1) {
                            loadBannerAd(getString(R.string.banner_radar_retry_1));
                        } else if (adRetryCount == 2) {
                            loadBannerAd(getString(R.string.banner_radar_retry_2));
                        }
                    } else {
                        adRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adRetryCount = 0;
                    if (AdConfig.radarBanner != null) {
                        AdConfig.radarBanner.setVisibility(View.VISIBLE);
                    }
                    // The banner is shown and attached to llAdsRadar only after a successful load.
                    AdHelper.attachAdView(llAdsRadar, AdConfig.radarBanner);
                }
            });
        }
    }

    public void setLocation(double lat, double lng) {
        try {
            latitude = lat;
            longitude = lng;
            // With lat 10.5 and lng -3 this sends javascript:W.maps.setView([10.5,-3.0]);
            // changeLayer follows so overlay and metric are applied again.
            webViewRadar.loadUrl("javascript:" + "W.maps.setView([" + lat + "," + lng + "])");
            changeLayer(overlayType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
