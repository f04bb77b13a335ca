/*
 * Shows one saved location's weather on a pager page: current conditions, a 25-hour strip with a
 * line chart, a daily strip with range bars, a sunrise-to-sunset arc and an optional live radar
 * web page. newInstance supplies the address and page index. setAddress or a pull-to-refresh then
 * looks up stored weather by a "lat,lng" key in a background task. Stale or missing data leads to
 * a weather request, and its response is parsed off the main thread, saved under the same key and
 * passed to updateUi. updateUi keeps the entity, offset, timezone and lists in fields that the
 * click handlers, unit and format callbacks and minute ticks read later. A radar load starts from
 * updateUi or from a visible hint, and a 15-second handler task tears the web view down if the
 * page has not finished by then.
 */
package com.weather.forecast.radar.widget.accurate.pro.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.AppFlags;
import com.weather.forecast.radar.widget.accurate.pro.MainActivity;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.adapters.BarChartAdapter;
import com.weather.forecast.radar.widget.accurate.pro.adapters.DailyForecastAdapter;
import com.weather.forecast.radar.widget.accurate.pro.adapters.HourlyRainAdapter;
import com.weather.forecast.radar.widget.accurate.pro.custom.AxisLabelFormatter;
import com.weather.forecast.radar.widget.accurate.pro.custom.view.CircularSeekBar;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.BarChartItem;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.Currently;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataDay;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.network.WeatherFetcher;
import com.weather.forecast.radar.widget.accurate.pro.util.AdHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.WidgetBackgrounds;
import com.weather.forecast.radar.widget.accurate.pro.util.JsonParser;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;
import com.weather.forecast.radar.widget.accurate.pro.util.StoreLinks;
import com.weather.forecast.radar.widget.accurate.pro.util.radar.RadarUtils;
import com.weather.forecast.radar.widget.accurate.pro.weather.AddressUpdateListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig;
import com.weather.forecast.radar.widget.accurate.pro.weather.ClickActionHandler;
import com.weather.forecast.radar.widget.accurate.pro.weather.HourTouchListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as the click listener for several of its own views and as the action, touch and address
 * listener passed to the adapters it builds, so taps inside the strips come back here to open
 * detail fragments or to block pager swipes.
 */
public class HomeFragment extends BaseWeatherFragment
        implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        ClickActionHandler,
        HourTouchListener,
        AddressUpdateListener {
    /**
     * Static, so every page shares it. onCreateView overwrites it with the localized resource text
     * minus its {rain} placeholder, and updateUi shows it above the precipitation probability
     * unless the precipitation type is snow.
     */
    public static String rainChanceLabel= "Chance of Rain";
    /**
     * Same handling as the rain label, with the {snow} placeholder removed; updateUi picks it only
     * for a snow precipitation type.
     */
    public static String snowChanceLabel= "Chance of Snow";

    /**
     * Looked up again on every updateUi rather than once in bindViews.
     */
    TextView preciProbabilityLabel;
    private LinearLayout adsTwo, nativeHomeAd, homeWeatherLayout, websiteLayout,
            radarAddressLayout, radarBgLayout, adViewBottom, nativeAdView,
            nativeAdBottom, clickLocationLayout;
    private RelativeLayout adsLayout;
    private ScrollView weatherScroll, adsScroll;
    private TextView dateText, hourText, temperatureText, temperatureTypeText, maxTempText,
            minTempText, summaryText, windSpeedText, windText, humidityText, precipitationText,
            uvIndexText, precipProbabilityText, feelsLikeText, sunriseText, sunsetText,
            cloudCoverText, pressureText, dewPointText, humidityBottomText, radarLabel,
            overlayWebRadarLabel, sunriseTopText, sunsetTopText, minTempTopText, maxTempTopText,
            tempUnitSymbolText, currentTimeTopText, windSpeedTopText;
    private FrameLayout radarMapFrame;
    private ImageView precipTypeIcon, weatherIcon, shareButton, rateButton, fakeRadarMap, radarAddressButton;
    /**
     * Holds the latest parse task; onRequestResponse cancels it before starting a new one, so only
     * the newest response reaches updateUi.
     */
    private WeatherFetchTask weatherTask;
    private RecyclerView dayRecycler, hourRecycler, dailyChartRecycler;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar radarProgress;
    private WebView radarWebView;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private LineChart hourlyChart;
    private HourlyRainAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;
    /**
     * Replaced by the "Address" argument in onCreateView and again by setAddress; its geometry's
     * lat and lng form the "lat,lng" key for both cache reads and saves.
     */
    private Address address = new Address();
    /**
     * Set only by updateUi; onTimeFormatChanged does nothing while it is null, so it also tells
     * whether weather has been shown yet.
     */
    private String timezone;
    /**
     * Starts as an empty object so a unit-change callback arriving before the first updateUi has
     * something to read; updateUi replaces it with the entity's current block.
     */
    private Currently currently = new Currently();
    /**
     * The first daily entry after updateUi; it supplies the min and max temperatures and the
     * pressure shown on the page.
     */
    private DataDay today = new DataDay();
    /**
     * Replaced by the entity's hourly list in updateUi; an empty list keeps both "more" links in
     * onClick inactive, and it is passed as a Serializable argument to the hourly detail fragment.
     */
    private ArrayList<DataHour> hourlyList = new ArrayList<>();
    private ArrayList<DataDay> dailyList = new ArrayList<>();
    /**
     * The last entity drawn by updateUi. RadarWeatherTask applies fresh cached data only while
     * this is still null, and loadRadarMap reads its latitude and longitude strings.
     */
    private WeatherEntity weatherEntity;
    private WeatherFetcher weatherFetcher;
    private CircularSeekBar sunProgress;
    /**
     * Together with radarLoading this gates the radar: both call sites of loadRadarMap skip it
     * when either flag is true. loadRadarMap sets radarLoading, onPageFinished turns it into
     * radarPageLoaded, and the timeout task clears both after tearing the view down.
     */
    private boolean radarPageLoaded = false;
    private boolean radarLoading = false;
    /**
     * Milliseconds east of UTC used by every time shown on this page; updateUi derives it from the
     * entity's offset in hours, or from the device zone on the current-location page.
     */
    private int timezoneOffset = 0;
    private View rootView;
    /**
     * Created lazily on the first radar load or page-finished callback, both of which run on the
     * main thread.
     */
    private Handler handler;
    /**
     * Posted 15 seconds after a radar load starts and removed in onPageFinished. If it still runs
     * while a load is pending, it stops the page, detaches and destroys the web view, nulls the
     * field and shows the static map image with the spinner hidden; radarLoading is false
     * afterwards, so a later updateUi or visible hint can try again.
     */
    private Runnable radarTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!radarPageLoaded) {
                if (radarLoading && radarWebView != null) {
                    radarLoading = false;
                    radarPageLoaded = false;
                    radarWebView.stopLoading();
                    radarWebView.clearCache(true);
                    radarAddressLayout.removeView(radarWebView);
                    radarWebView.destroy();
                    radarWebView = null;
                    fakeRadarMap.setVisibility(View.VISIBLE);
                    radarProgress.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Static, so it is shared by every page: the first loadRadarMap in the process only stores
     * coordinates and returns, and each later call on any page builds the web view. The stored
     * text is only ever checked for null, not compared with new coordinates.
     */
    static String lastRadarCoords = null;
    /**
     * Pager position taken from the "IsPageCount" argument; 4 and up hides the radar frame in
     * onCreateView, and both radar call sites require a value below 4.
     */
    int pageIndex = 0;
    /**
     * Set only in bindViews on KitKat; both radar call sites check it before calling loadRadarMap.
     */
    boolean radarDisabled = false;

    /**
     * Does nothing unless address, geometry and location are all present. It cancels any running
     * RadarWeatherTask and starts a new one with the key and the two doubles, and that task
     * chooses between stored data and a network request. Any exception while creating or starting
     * the task is swallowed with no feedback.
     */
    private void fetchWeatherByAddress() {
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();
            DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
            try {
                if (radarTask != null) {
                    radarTask.cancel(true);
                }
                // Same string form WeatherFetchTask uses when saving, for example 48.85 and 2.35
                // give "48.85,2.35", so a read after a save finds the same entry.
                String addrCoords = latitude + "," + longitude;
                radarTask = new RadarWeatherTask(getContext(), addrCoords, longitude, latitude);
                radarTask.execute("");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removing before posting keeps at most one timeout pending, so each new load restarts a full
     * 15,000 ms window instead of adding a second task that could fire early.
     */
    private void resetRadarTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(radarTimeoutTask);
        handler.postDelayed(radarTimeoutTask, 15000L);
    }

    /**
     * Acts only when network checking is on and the device is online. An ad page hides the weather
     * layout, fills both ad slots and scrolls the ad content to the top; a weather page gets only
     * the bottom banner.
     */
    public void showHomeAds() {
        if (AppFlags.NETWORK_CHECK_ENABLED && UtilsLib.isNetworkConnect(getContext())) {
            if (address.isAdView()) {
                homeWeatherLayout.setVisibility(View.GONE);
                adsLayout.setVisibility(View.VISIBLE);
                AdHelper.attachAdView(nativeHomeAd, AdConfig.pageBanner);
                AdHelper.attachAdView(adsTwo, AdConfig.mainBanner);
                adsScroll.fullScroll(ScrollView.FOCUS_UP);
            } else {
                AdHelper.attachAdView(adViewBottom, AdConfig.mainBanner);
            }
        }
    }

    /**
     * Turns each daily entry into a bar item holding that day's min, max and range in the user's
     * unit, then gives every item the largest range so all bars share one scale. In Celsius the
     * converted values are truncated before the difference, so 30.9 and 22.4 become 30 and 22, a
     * range of 8. In Fahrenheit the range is the truncated absolute difference of the raw doubles.
     * A missing or empty daily list leaves the bars as they were.
     */
    public void buildDailyChart() {
        if (weatherEntity != null && weatherEntity.getDaily() != null && !weatherEntity.getDaily().getData().isEmpty()) {
            ArrayList<BarChartItem> items = new ArrayList<>();
            double max;
            double min;
            int maxValue = 0;
            for (DataDay d : weatherEntity.getDaily().getData()) {
                max = d.getTemperatureMax();
                min = d.getTemperatureMin();
                if (!isFahrenheit()) {
                    max = (int) AppUtils.toCelsius(d.getTemperatureMax());
                    min = (int) AppUtils.toCelsius(d.getTemperatureMin());
                }
                // Math.abs keeps the range positive even if the data has min above max.
                int topValue = (int) Math.abs(max - min);

                if (maxValue < topValue) {
                    maxValue = topValue;
                }
                items.add(new BarChartItem(topValue, (int) min, (int) max));
            }
            // A second pass is needed because the largest range is known only after every day has
            // been seen; with ranges 8, 12 and 5, each item gets 12.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).progressMax = maxValue;
            }
            setupBarChart(items);
        }
    }

    /**
     * Handles the "more" links and the radar views registered in bindViews. Both "more" links need
     * a non-empty hourlyList, so they stay inactive until weather has been drawn; the detail
     * fragment gets the list, timezone name, offset and address name, and the drawer is locked
     * closed before it replaces this page. Each radar view opens the radar activity only when the
     * host is MainActivity.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.llMoreDay:
                if (hourlyList.size() != 0) {
                    mainActivity.forecastListFragment = new ForecastListFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("KEY_DAY", dailyList);
                    args.putString("KEY_TIMEZONE", timezone);
                    args.putInt("KEY_OFFSET", timezoneOffset);
                    args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.forecastListFragment.setArguments(args);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.replaceFragment(mainActivity.forecastListFragment, true);
                }
                break;


            case R.id.llMoreHour:
                if (hourlyList.size() != 0) {
                    mainActivity.dailyFragment = new DailyFragment();
                    Bundle bundleday = new Bundle();
                    bundleday.putSerializable("KEY_HOURLY", hourlyList);
                    bundleday.putString("KEY_TIMEZONE", timezone);
                    bundleday.putInt("KEY_OFFSET", timezoneOffset);
                    bundleday.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyFragment.setArguments(bundleday);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.replaceFragment(mainActivity.dailyFragment, true);
                }
                break;

            case R.id.tv_overlay_web_radar:
            case R.id.btn_radar_address:
            case R.id.ll_bg_map:
            case R.id.tv_radar:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarActivity();
                }
                break;
        }
    }

    /**
     * Inflates and binds the views, then reads the arguments written by newInstance; getArguments
     * is dereferenced without a check, so the fragment has to be created through newInstance. The
     * activity's lock text is hidden only when more than three addresses are saved, and is shown
     * for a null list or up to three entries.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews();
        List<Address> addressList = Preference.getAddressList(getContext());
        if(addressList!=null && addressList.size()>3) {
            mainActivity.getLockTextView().setVisibility(View.GONE);
        } else {
            mainActivity.getLockTextView().setVisibility(View.VISIBLE);
        }
        address = (Address) getArguments().getSerializable("Address");
        pageIndex = getArguments().getInt("IsPageCount");
        try {
            // From index 4 on, the radar frame is hidden and the label is drawn underlined and
            // italic; clicks on tv_radar and ll_bg_map still reach onClick and open the radar
            // activity.
            if (pageIndex >= 4) {// disable radar for 5 page
                radarMapFrame.setVisibility(View.GONE);
                radarLabel.setText(Html.fromHtml("<u><i>" + "Radar" + "</i></u>"));
                // The margins are raw pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 20, 10, 20);
                radarBgLayout.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This fragment is given to the fetcher as its callback target, so the results arrive in
        // onRequestResponse and onRequestError.
        weatherFetcher = new WeatherFetcher(this);
        TextView rainChanceExplain = rootView.findViewById(R.id.tvRainChanceExplain);
        TextView snowChanceExplain = rootView.findViewById(R.id.tvSnowChanceExplain);

        // The labels come from resources each time a page is created, so the static fields follow
        // the current language; when the explain view is missing from the layout, the label keeps
        // its placeholder text.
        HomeFragment.rainChanceLabel = getString(R.string.ChanceRain);
        HomeFragment.snowChanceLabel = getString(R.string.ChanceSnow);
        if(HomeFragment.rainChanceLabel!=null & rainChanceExplain != null) {
            HomeFragment.rainChanceLabel = HomeFragment.rainChanceLabel.replace("{rain}","");
            rainChanceExplain.setText(HomeFragment.rainChanceLabel);
        }
        if(HomeFragment.snowChanceLabel!=null & snowChanceExplain != null) {
            HomeFragment.snowChanceLabel = HomeFragment.snowChanceLabel.replace("{snow}","");
            snowChanceExplain.setText(HomeFragment.snowChanceLabel);
        }
        return rootView;
    }

    /**
     * Destroys the web view only while a load is running or finished; both flags are cleared in
     * every case before the base class runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (this.radarWebView != null && (this.radarLoading || this.radarPageLoaded)) {
                this.radarWebView.stopLoading();
                this.radarWebView.clearCache(true);
                this.radarWebView.destroy();
            }
            this.radarLoading = false;
            this.radarPageLoaded = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * On a network error the page falls back to the default background and stops the refresh
     * spinner after the base class has handled the error.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        mainActivity.setBackgroundImage(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Forwards the pause to the radar web view so it suspends the work it can while the page is
     * not in front.
     */
    @Override
    public void onPause() {
        if (radarWebView != null) {
            radarWebView.onPause();
        }
        super.onPause();
    }

    /**
     * Resumes the radar web view after the base class; nothing happens if no radar was ever
     * loaded.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (radarWebView != null) {
            radarWebView.onResume();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Chooses the background from the current icon, falling back to bg1 when no icon is known yet.
     */
    public void updateBackgroundIcon() {
        if (mainActivity != null && currently != null && currently.getIcon() != null) {
            mainActivity.setBackgroundImage(WidgetBackgrounds.getWidgetBackground(currently.getIcon()));
        } else {
            mainActivity.setBackgroundImage(R.drawable.bg1);
        }
    }

    /**
     * Needs a connection and a drawn entity. Latitude and longitude are parsed from the entity's
     * strings, so a non-numeric value throws NumberFormatException, which both call sites catch
     * and print. A new WebView replaces whatever radarAddressLayout held, and the URL carries lat,
     * lng, an overlay from the saved radar type and unit parameters. The static map image stays
     * visible until onPageFinished hides it.
     */
    public void loadRadarMap() {
        if (UtilsLib.isNetworkConnect(getContext()) && weatherEntity != null) {
            Log.d("showRadarMap", "showRadarMap");
            double lat = Double.parseDouble(this.weatherEntity.getLatitude());
            double lon = Double.parseDouble(this.weatherEntity.getLongitude());
            String addrCoords = lat + "," + lon;
            // the first call only remembers the coordinates
            if (lastRadarCoords == null) {
                lastRadarCoords = lat + "," + lon;
                return;
            }
            // Set before the view is built, so the radar call sites skip further loads until this
            // one finishes or times out.
            this.radarLoading = true;
            this.radarWebView = null;
            this.radarWebView = new WebView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.radarWebView.setLayoutParams(params);
            // Detaches any earlier child, so only the new web view is shown in the radar area.
            this.radarAddressLayout.removeAllViews();
            this.radarAddressLayout.addView(this.radarWebView);
            AppUtils.prepareRadar(getContext());
            // The saved radar type is lower-cased before RadarUtils turns it into the overlay and
            // unit query parameters.
            String radarType = PreferenceHelper.getRadarHomeScreenType(getContext()).toLowerCase();
            String radarUrl = "http://maps.example/en/radar-mobile?lat=" + lat + "&lng=" + lon + "&overlay=" + RadarUtils.toOverlayParam(radarType) + RadarUtils.toUnitParam(getContext(), radarType);
            this.fakeRadarMap.setVisibility(View.VISIBLE);
            // The timeout is armed before loadUrl, so a page that never finishes is removed after
            // 15 seconds.
            resetRadarTimeout();
            // JavaScript is enabled before loadUrl; the zoom and content-access settings below are
            // applied after the load has started.
            this.radarWebView.getSettings().setJavaScriptEnabled(true);
            this.radarWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            this.radarWebView.loadUrl(radarUrl);
            this.radarWebView.getSettings().setBuiltInZoomControls(true);
            this.radarWebView.getSettings().setSupportZoom(true);
            this.radarWebView.getSettings().setAllowContentAccess(true);
            this.radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    DebugLog.loge(newProgress + "%");
                }
            });
            // The page callbacks show the progress bar when loading starts, and on finish they
            // cancel the timeout, mark the radar loaded and swap the static image for the live
            // page.
            this.radarWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Makes sure a handler exists before the pending timeout is removed.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacks(radarTimeoutTask);
                    radarPageLoaded = true;
                    radarLoading = false;
                    fakeRadarMap.setVisibility(View.GONE);
                    if (radarProgress != null) {
                        radarProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                    super.onPageStarted(webView, url, bitmap);
                    radarProgress.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        // Reached only when there is no connection or no entity yet; the radar stays unloaded
        // until the next updateUi or visible hint.
        Log.d("showRadarMapCheck", UtilsLib.isNetworkConnect(getContext()) + " " + weatherEntity);
    }

    private boolean visibleHintSeen = false;

    /**
     * Called by the pager as pages come into view. Only when the page is visible and already
     * resumed, below index 4, with no radar loading or loaded and radar not disabled, does it call
     * loadRadarMap; its exceptions are printed and ignored. A page that becomes visible before it
     * is resumed only sets the flag, and its radar then starts from updateUi.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            visibleHintSeen = true;
            if (pageIndex < 4 && !radarPageLoaded && !radarLoading ) {// disable radar for 5 page
                try {
                    if(!radarDisabled) {
                        loadRadarMap();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (isVisibleToUser) {
            visibleHintSeen = true;
        } else {
            if (!isVisibleToUser && visibleHintSeen) {
            }
        }
    }

    /**
     * Rounds each hour's temperature to a whole number, converting to Celsius first when needed,
     * so a Celsius value of 21.5 becomes 22; the chart then matches the whole numbers of the strip
     * above it.
     */
    public void prepareHourlyChart(ArrayList<DataHour> dataHours) {
        ArrayList<Integer> hourTempList = new ArrayList<>();
        for (DataHour hour : dataHours) {
            int currentTemp = (int) Math.round(hour.getTemperature());
            if (!isFahrenheit()) {
                currentTemp = (int) Math.round(AppUtils.toCelsius(hour.getTemperature()));
            }
            hourTempList.add(currentTemp);
        }
        setupHourlyChart(hourTempList);
    }

    /**
     * Sets the hidden left axis range from the data, then builds one entry per hour with the list
     * index as x. The first call creates a single filled, circle-free line data set; later calls
     * replace that set's values and notify both data and chart, so the styling is kept. The series
     * is drawn in the order given, so callers reverse it for right-to-left layouts.
     */
    public void drawHourlyChart(ArrayList<Integer> hourTempList) {
        YAxis yAxis = this.hourlyChart.getAxisLeft();
        setChartAxisRange(hourTempList, yAxis);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setEnabled(false);
        this.hourlyChart.getAxisRight().setEnabled(false);
        ArrayList<Entry> xAxisValues = new ArrayList<>();
        for (int i = 0; i < hourTempList.size(); i++) {
            // x is the position in the list, so hour 0 sits at x 0 and the 25th hour at x 24.
            xAxisValues.add(new Entry(i, hourTempList.get(i), null));
        }
        if (this.hourlyChart.getData() == null || this.hourlyChart.getData().getDataSetCount() <= 0) {
            LineDataSet lineDataSet = new LineDataSet(xAxisValues, "");
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setColor(Color.parseColor("#ead709"));
            lineDataSet.setLineWidth(2.0f);
            lineDataSet.setValueTextSize(14.0f);
            lineDataSet.setValueTextColor(Color.WHITE);
            lineDataSet.setValueFormatter(new AxisLabelFormatter(getContext()));
            // The drawable fill is used from API 18 up; older devices get a solid white fill.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                lineDataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                lineDataSet.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            this.hourlyChart.setData(data);
        } else {
            ((LineDataSet) this.hourlyChart.getData().getDataSetByIndex(0)).setValues(xAxisValues);
            this.hourlyChart.getData().notifyDataChanged();
            this.hourlyChart.notifyDataSetChanged();
        }
        this.hourlyChart.invalidate();
    }

    /**
     * Pull-to-refresh path; the spinner stays on until a task or request callback turns it off.
     */
    @Override
    public void onRefresh() {
        this.swipeRefresh.setRefreshing(true);
        fetchWeatherByAddress();
        mainActivity.setTitleBarClickable(true);
    }

    /**
     * Side margins follow the hour format, 16 dp each for 12-hour and 7 dp for 24-hour, the same
     * split as the 60 dp and 50 dp cell widths used in setupHourlyRecycler.
     */
    public void adjustChartMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.hourlyChart.getLayoutParams();
        if (is12HourFormat()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        this.hourlyChart.setLayoutParams(params);
    }

    /**
     * Looks up every view from rootView, so it must run after inflation in onCreateView. It also
     * wires the click, touch and scroll listeners, hides the native and bottom ad slots and the
     * radar progress bar, and on KitKat hides the radar block and sets radarDisabled.
     */
    public void bindViews() {
        clickLocationLayout = rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openMyLocationActivity();
            }
        });

        this.nativeHomeAd = rootView.findViewById(R.id.ll_native_home_page);
        this.adsTwo = rootView.findViewById(R.id.ll_ads_two);
        this.nativeAdView = rootView.findViewById(R.id.ll_native_adview);
        this.adViewBottom = rootView.findViewById(R.id.ll_AdView_Botton);
        this.nativeAdBottom = rootView.findViewById(R.id.ll_native_adview_bottom);
        this.homeWeatherLayout = rootView.findViewById(R.id.ll_home_weather);
        this.adsLayout = rootView.findViewById(R.id.ll_adsview);
            this.homeWeatherLayout.setVisibility(View.VISIBLE);

        this.websiteLayout = rootView.findViewById(R.id.ll_website);
        this.radarAddressLayout = rootView.findViewById(R.id.web_radar_address);
        this.radarBgLayout = rootView.findViewById(R.id.ll_bg_map);
        this.radarMapFrame = rootView.findViewById(R.id.fr_radar_map);
        this.radarLabel = rootView.findViewById(R.id.tv_radar);
        // Only API 19 is matched here; on that version no radar web view is ever created, because
        // both call sites check radarDisabled.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            radarBgLayout.setVisibility(View.GONE);
            radarDisabled = true;
        }
        this.fakeRadarMap = rootView.findViewById(R.id.iv_fake_radar_map);
        this.radarProgress = rootView.findViewById(R.id.progress_bar_radar);
        this.radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
        this.hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        this.dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);
        this.overlayWebRadarLabel = rootView.findViewById(R.id.tv_overlay_web_radar);
        this.swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeResources(R.color.red_strip);
        // The weather scroll's touch listener asks not to be intercepted; as the code was written,
        // that request stops here and does not keep the pager from taking sideways swipes.
        this.swipeRefresh.setLegacyRequestDisallowInterceptTouchEventEnabled(true);
        this.weatherScroll = rootView.findViewById(R.id.scrollWeather);
        this.adsScroll = rootView.findViewById(R.id.scroll_page_ads);
        this.dateText = rootView.findViewById(R.id.tvDate);
        this.hourText = rootView.findViewById(R.id.tvHour);
        this.temperatureText = rootView.findViewById(R.id.tvTemperature);
        this.temperatureTypeText = rootView.findViewById(R.id.tvTypeTemperature);
        this.maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        this.minTempText = rootView.findViewById(R.id.tvMinTemperature);
        this.windSpeedText = rootView.findViewById(R.id.tvWindSpeed);
        this.windText = rootView.findViewById(R.id.tvWind);
        this.summaryText = rootView.findViewById(R.id.tvSummary);
        this.precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        this.rateButton = rootView.findViewById(R.id.iv_rate_home);
        this.shareButton = rootView.findViewById(R.id.iv_share_home);
        this.humidityText = rootView.findViewById(R.id.tvHumidity);
        this.humidityBottomText = rootView.findViewById(R.id.tvHumidity_bot);
        this.precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        this.uvIndexText = rootView.findViewById(R.id.tvUvIndex);
        this.precipProbabilityText = rootView.findViewById(R.id.tvPreciProbability);
        this.feelsLikeText = rootView.findViewById(R.id.tvWillHome);
        this.sunriseText = rootView.findViewById(R.id.tvSunrise);
        this.dewPointText = rootView.findViewById(R.id.tvDewPoint);
        TextView dewPointLabel = rootView.findViewById(R.id.lbDewPoint);
        dewPointLabel.setText(getContext().getString(R.string.DewPoint) + ":");
        this.cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        this.pressureText = rootView.findViewById(R.id.tvPressure);
        this.sunsetText = rootView.findViewById(R.id.tvSunset);
        this.weatherIcon = rootView.findViewById(R.id.ivWeatherHome);
        this.dayRecycler = rootView.findViewById(R.id.rvDay);
        this.hourRecycler = rootView.findViewById(R.id.rvHour);
        TextView moreHourButton = rootView.findViewById(R.id.llMoreHour);
        TextView moreDayButton = rootView.findViewById(R.id.llMoreDay);
        sunriseTopText = rootView.findViewById(R.id.tv_sunrise_top);
        sunsetTopText = rootView.findViewById(R.id.tv_sunset_top);
        minTempTopText = rootView.findViewById(R.id.min_temp_top);
        maxTempTopText = rootView.findViewById(R.id.max_temp_top);
        tempUnitSymbolText = rootView.findViewById(R.id.current_temp_unit_symbol);
        currentTimeTopText = rootView.findViewById(R.id.current_time_top);
        sunProgress = rootView.findViewById(R.id.sun_progress);
        windSpeedTopText = rootView.findViewById(R.id.wind_speed);

        final FrameLayout squareLayout = rootView.findViewById(R.id.layout_parent);
        // make the layout square once it has been measured
        squareLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing the listener first makes the resize run once; setting new params
                // triggers another layout, which would otherwise call this again.
                squareLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = squareLayout.getMeasuredWidth();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) squareLayout.getLayoutParams();
                // Height is set to the measured width, so a layout measured 1080 px wide becomes
                // 1080 px tall.
                params.height = width;
                squareLayout.setLayoutParams(params);
            }
        });

        this.nativeAdView.setVisibility(View.GONE);
        this.nativeAdBottom.setVisibility(View.GONE);
        this.adViewBottom.setVisibility(View.GONE);
        // Only the radar page callbacks show this progress bar again.
        this.radarProgress.setVisibility(View.GONE);
        this.radarAddressLayout.setBackgroundColor(Color.TRANSPARENT);
        this.radarBgLayout.setOnClickListener(HomeFragment.this);
        moreHourButton.setOnClickListener(HomeFragment.this);
        moreDayButton.setOnClickListener(HomeFragment.this);
        hourRecycler.setOnClickListener(HomeFragment.this);
        dayRecycler.setOnClickListener(HomeFragment.this);
        dayRecycler.setOnClickListener(HomeFragment.this);
        this.radarLabel.setOnClickListener(HomeFragment.this);
        this.radarAddressButton.setOnClickListener(HomeFragment.this);
        this.overlayWebRadarLabel.setOnClickListener(this);
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        // Lets the refresh layout intercept again on every touch; updateUi later replaces this
        // listener with its own.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Pull-to-refresh is enabled only when the content is scrolled to the very top, so a
        // downward drag inside the content scrolls it instead of refreshing. This listener stays
        // registered, and updateUi adds its own through scrollListener.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        });

        // Sharing and rating go through StoreLinks with the hosting activity or context.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreLinks.shareApp(getActivity());
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreLinks.openAppPage(getContext());
            }
        });

        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device language code is appended to the policy page path, and the page opens
                // in an external viewer.
                String lang = Locale.getDefault().getLanguage();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy-policy/" + lang));
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the daily adapter from dailyList and timezone, then the range bars through
     * buildDailyChart. From API 24 the recycler gets a minimum width of 56 dp per day, so 8 days
     * need 448 dp. An exception is logged and skips the remaining steps of that block.
     */
    public void setupDailyRecycler() {
        try {
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyList, timezone, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dayRecycler.setLayoutManager(layoutManager);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            dayRecycler.setAdapter(dailyAdapter);
            buildDailyChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dayRecycler.setMinimumWidth(dailyList.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            final HorizontalScrollView dayScroll = rootView.findViewById(R.id.scroll_view7_day);
            // In right-to-left layouts the scroll view is moved to its right end 100 ms later,
            // after layout has given it a width, so the first day is in view.
            if(isRtl()) {
                dayScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            try {
                                dayScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            } catch (Exception e) {

                            }
                    }
                }, 100);
            }
        } catch (Exception e) {}

    }

    /**
     * Copies exactly the first 25 hours into a new list, so the strip and the chart cover the same
     * hours. With fewer than 25 entries get throws, the catch logs it, and the strip and chart
     * keep their old content. The minimum width is 60 dp per hour in 12-hour mode and 50 dp in
     * 24-hour mode, for example 25 × 50 = 1250 dp.
     */
    public void setupHourlyRecycler() {
            try {
                ArrayList<DataHour> list= new ArrayList<>();
                for (int i=0; i<25;i++) {
                    list.add(hourlyList.get(i));
                }
                hourlyAdapter = new HourlyRainAdapter(getContext(), list, timezoneOffset, isFahrenheit(), is12HourFormat(), this, this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                hourRecycler.setLayoutManager(layoutManager);
                hourRecycler.setItemAnimator(new DefaultItemAnimator());
                hourRecycler.setAdapter(hourlyAdapter);
                prepareHourlyChart(list);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (is12HourFormat()) {
                        hourRecycler.setMinimumWidth(list.size() * UtilsLib.convertDPtoPixel(getContext(), 60));
                    } else {
                        hourRecycler.setMinimumWidth(list.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            try {
                final HorizontalScrollView hourScroll = rootView.findViewById(R.id.scroll_view24_hour);
                // Same 100 ms right-edge scroll as the daily strip, so in right-to-left layouts
                // the first hour is visible.
                if(isRtl()) {

                hourScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hourScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, 100);

                }
            } catch (Exception e) {}

        }

    /**
     * Reads the layout direction from the context's configuration; getContext is dereferenced, so
     * the fragment has to be attached.
     */
    public boolean isRtl() {
        if(getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Skips a missing chart or an empty list. Drag, zoom and touch are turned off and the legend
     * and x axis are hidden, so only the line and its value labels show. In right-to-left layouts
     * the temperatures are reversed before drawing, so the first hour is drawn at the right end.
     */
    public void setupHourlyChart(final ArrayList<Integer> hourTempList) {
        Log.d("initChartHourly", "" + hourTempList.size());
        if (hourlyChart != null && !hourTempList.isEmpty()) {

            adjustChartMargins();
            hourlyChart.getDescription().setEnabled(false);
            hourlyChart.setDragEnabled(false);
            hourlyChart.setScaleEnabled(false);
            hourlyChart.setPinchZoom(false);
            hourlyChart.setTouchEnabled(false);

            hourlyChart.setDrawGridBackground(false);
            hourlyChart.setDragDecelerationEnabled(false);
            if(isRtl()) {
                ArrayList<Integer> hourRtlTempList= new ArrayList<>();
                for (int i=hourTempList.size()-1; i >= 0; i--) {
                    hourRtlTempList.add(hourTempList.get(i));
                }
                drawHourlyChart(hourRtlTempList);
            } else {
                drawHourlyChart(hourTempList);
            }
            hourlyChart.getLegend().setEnabled(false);
            XAxis xAxis = hourlyChart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            xAxis.setTextColor(Color.TRANSPARENT);
            hourlyChart.getXAxis().setEnabled(false);

        }
    }

    /**
     * Packs the address, the current-location flag and the page index into the argument bundle
     * that onCreateView reads.
     */
    public static HomeFragment newInstance(Address address, boolean isCurrentLocation, int pageCount) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", isCurrentLocation);
        bundle.putSerializable("Address", address);
        bundle.putInt("IsPageCount", pageCount);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    /**
     * After a switch between 12- and 24-hour format this reformats the first day's sunrise and
     * sunset, the clock and the hour strip. It acts only after updateUi has set timezone; the
     * times are multiplied by 1000 to turn seconds into milliseconds before formatting in the
     * page's offset.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (this.timezone != null) {
            if (!is12HourFormat()) {
                this.sunriseText.setText(DateFormats.formatInZone(this.weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, this.timezoneOffset, "HH:mm"));
                this.sunsetText.setText(DateFormats.formatInZone(this.weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, this.timezoneOffset, "HH:mm"));
            } else {
                this.sunriseText.setText(DateFormats.formatInZone(this.weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, this.timezoneOffset, "hh:mm a"));
                this.sunsetText.setText(DateFormats.formatInZone(this.weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, this.timezoneOffset, "hh:mm a"));
            }
            onMinuteTick();
            setupHourlyRecycler();
        }
    }

    /**
     * True for the device-location page. updateUi then saves the entity under
     * KEY_ADD_DATABASE_WEATHER and uses the device zone's offset instead of the entity's.
     */
    private boolean fillFromCurrentLocation = false;

    /**
     * Runs when the pager assigns an address; address must not be null, since isAdView is read
     * first. An ad page shows the ad layout and loads no weather. A weather page shows its layout
     * and starts AddressWeatherTask for the "lat,lng" key, cancelling an earlier one. A
     * current-location address with an empty name gets the localized current-location text before
     * it becomes the title.
     */
    public void setAddress(Address address, boolean fillFromCurrentLocation) {
        this.address = address;
        this.fillFromCurrentLocation = fillFromCurrentLocation;
        boolean isAds = this.address.isAdView();
        List<Address> addressList = Preference.getAddressList(getContext());
        if(addressList!=null && addressList.size()>3) {
            mainActivity.getLockTextView().setVisibility(View.GONE);
        } else {
            mainActivity.getLockTextView().setVisibility(View.VISIBLE);
        }
        if (this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) {
            if (this.address.isCurrentAddress)
                this.address.setFormatted_address(getString(R.string.txt_current_location));
        }
        mainActivity.setTitleText(this.address.getFormatted_address());
        if (isAds) {// hide weather
            this.homeWeatherLayout.setVisibility(View.GONE);
            this.adsLayout.setVisibility(View.VISIBLE);
            AdHelper.attachAdView(this.adsTwo, AdConfig.mainBanner);
            AdHelper.attachAdView(nativeHomeAd, AdConfig.pageBanner);

            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            this.homeWeatherLayout.setVisibility(View.VISIBLE);
            this.adsLayout.setVisibility(View.GONE);
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            if (this.address != null) {
                if (this.address.getGeometry() != null) {
                    // A geometry without a location throws a NullPointerException here.
                    String addrCoords = this.address.getGeometry().getLocation().getLat() + "," + this.address.getGeometry().getLocation().getLng();

                    if (this.addressWeatherTask != null) {
                        this.addressWeatherTask.cancel(true);
                    }
                    this.addressWeatherTask = new AddressWeatherTask(getContext(), addrCoords);
                    this.addressWeatherTask.execute("");
                }
            }
        }
    }

    /**
     * Reapplies the temperature unit after a settings change, using the currently and today fields
     * kept by updateUi, then rebuilds both strips. In Celsius a current reading from 1 to 9 gets a
     * leading zero, so 7 shows as "07", while 0, negative values and 10 and up are shown as they
     * are.
     */
    @Override
    public void onWeatherUpdated() {
        super.onWeatherUpdated();
        if (isFahrenheit()) {
            this.feelsLikeText.setText("" + Math.round(this.currently.getApparentTemperature()));
            this.dewPointText.setText("" + Math.round(this.currently.getDewPoint()));
            this.temperatureText.setText("" + Math.round(this.currently.getTemperature()));
            this.minTempText.setText("" + Math.round(this.today.getTemperatureMin()));
            this.maxTempText.setText("" + Math.round(this.today.getTemperatureMax()));
            this.temperatureTypeText.setText("F");
            this.tempUnitSymbolText.setText("\u00b0" + getContext().getString(R.string.F));
            this.minTempTopText.setText(Math.round(this.today.getTemperatureMin()) + "\u00b0");
            this.maxTempTopText.setText(Math.round(this.today.getTemperatureMax()) + "\u00b0");
        } else {
            this.feelsLikeText.setText("" + Math.round(AppUtils.toCelsius(this.currently.getApparentTemperature())));
            this.dewPointText.setText("" + Math.round(AppUtils.toCelsius(this.currently.getDewPoint())));
            this.minTempText.setText("" + Math.round(AppUtils.toCelsius(this.today.getTemperatureMin())));
            this.maxTempText.setText("" + Math.round(AppUtils.toCelsius(this.today.getTemperatureMax())));
            this.temperatureTypeText.setText("C");
            this.tempUnitSymbolText.setText("\u00b0" + getContext().getString(R.string.C));
            this.minTempTopText.setText(Math.round(AppUtils.toCelsius(this.today.getTemperatureMin())) + "\u00b0");
            this.maxTempTopText.setText(Math.round(AppUtils.toCelsius(this.today.getTemperatureMax())) + "\u00b0");
            if (Math.round(AppUtils.toCelsius(this.currently.getTemperature())) < 10 && Math.round(AppUtils.toCelsius(this.currently.getTemperature())) > 0) {
                this.temperatureText.setText("0" + Math.round(AppUtils.toCelsius(this.currently.getTemperature())));
            } else {
                this.temperatureText.setText("" + Math.round(AppUtils.toCelsius(this.currently.getTemperature())));
            }
        }
        setupHourlyRecycler();
        setupDailyRecycler();
    }

    /**
     * Shows the current time in the location's zone from timezoneOffset. In 12-hour mode the
     * marker is formatted on its own, stripped of dots and upper-cased, so "p.m." becomes "PM".
     * Any exception is swallowed and the shown time stays as it was.
     */
    @Override
    public void onMinuteTick() {
        try {
            if (!is12HourFormat()) {
                this.currentTimeTopText.setText(DateFormats.formatNow(this.timezoneOffset, "HH:mm"));
                return;
            }
            String amPm = DateFormats.formatNow(this.timezoneOffset, "a").replaceAll("\\.", "");
            this.currentTimeTopText.setText(DateFormats.formatNow(this.timezoneOffset, "hh:mm") + " " + amPm.toUpperCase());
        } catch (Exception e) {
        }
    }

    /**
     * Only weather responses start parsing. A parse task still running is cancelled, and a
     * cancelled AsyncTask skips onPostExecute, so an older response cannot overwrite a newer one;
     * the new task then parses the data off the main thread.
     */
    @Override
    public void onRequestResponse(RequestType requestType, String data, String requestUrl) {
        Log.e(HomeFragment.class.getSimpleName(), "onSuccess: " + this.address.getFormatted_address());
        AppUtils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            if (this.weatherTask != null) {
                this.weatherTask.cancel(true);
                this.weatherTask = null;
            }
            this.weatherTask = new WeatherFetchTask(data);
            this.weatherTask.execute("");
        }
        super.onRequestResponse(requestType, data, requestUrl);
    }

    /**
     * Parses the response body in the background, stamps it with the address name and the current
     * time, saves it under the "lat,lng" key and refreshes the home widgets. onPostExecute hands a
     * non-null result to updateUi on the main thread and stops the spinner in every case. A failed
     * parse still returns true, so only the entity field tells whether parsing worked. The time
     * stamp is what the cache tasks compare against their 15- and 30-minute limits.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, Boolean> {
        private String responseBody;
        private WeatherEntity weatherEntity  = null;

        WeatherFetchTask(String responseBody) {
            this.responseBody = responseBody;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            this.weatherEntity = JsonParser.fromJson(this.responseBody, WeatherEntity.class);
            if (this.weatherEntity != null) {
                this.weatherEntity.setAddressFormatted(HomeFragment.this.address.getFormatted_address());
                this.weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (HomeFragment.this.address != null) {
                    try {
                        String addrCoords = HomeFragment.this.address.getGeometry().getLocation().getLat() + "," + HomeFragment.this.address.getGeometry().getLocation().getLng();
                        // A failed save is printed and skipped, so the page is still drawn but the
                        // next cache read will miss.
                        ApplicationModules.getInstance().saveWeatherData(getContext(), addrCoords, this.weatherEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppUtils.updateWidgets(getContext());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (this.weatherEntity != null) {
                updateUi(this.weatherEntity);
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setTitleBarClickable(true);
        }
    }

    /**
     * Central draw step for an entity from the cache or the network. It stores the entity, offset,
     * timezone, current block, lists and today in fields that later callbacks reuse, fills every
     * text view in the chosen units, rebuilds both strips, resets the scroll and refresh
     * listeners, sets the sun arc, and last starts the radar if it is neither loaded nor loading.
     * The daily list needs at least one entry, since its first item is read without a check.
     */
    private void updateUi(WeatherEntity weatherEntity) {
        if (this.fillFromCurrentLocation) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if (weatherEntity == null) {
            return;
        }
        DebugLog.loge("updateUI");
        this.weatherEntity = weatherEntity;
        try {
            // The offset arrives as hours in a string; "5.5" gives 5.5 × 3,600,000 = 19,800,000
            // ms. A non-numeric string leaves the previous offset in place.
            this.timezoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 3600000.0f);
        } catch (NumberFormatException e) {
        }
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        this.currently = weatherEntity.getCurrently();
        this.timezone = weatherEntity.getTimezone();
        // On the device-location page the device zone wins: its raw offset plus its daylight
        // saving amount when daylight time applies, for example 3,600,000 + 3,600,000 = 7,200,000
        // ms; the result is saved under KEY_HOME_ADDRESS_OFFSET.
        if (this.fillFromCurrentLocation) {
            int offSet = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                offSet += TimeZone.getDefault().getDSTSavings();
            }
            if (this.timezoneOffset != offSet) {
                this.timezoneOffset = offSet;
            }
            PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", this.timezoneOffset, getContext());
        }
        // Times are epoch seconds held as long, so * 1000 does not overflow int for a value such
        // as 1,700,000,000 s.
        this.dateText.setText(DateFormats.formatWithPatternAndLocale(this.currently.getTime() * 1000, this.timezoneOffset, "EEE", getContext()) + " " + DateFormats.formatLongDate(this.currently.getTime() * 1000, this.timezoneOffset, getContext()));
        this.hourText.setText(DateFormats.formatInZone(this.currently.getTime() * 1000, this.timezoneOffset, "HH:mm"));
        this.currentTimeTopText.setText(DateFormats.formatInZone(this.currently.getTime() * 1000, this.timezoneOffset, "HH:mm"));
        this.summaryText.setText(AppUtils.getSummaryText(this.currently.getSummary(), getContext()));
        this.summaryText.setSelected(true);
        this.hourlyList = weatherEntity.getHourly().getData();

        this.dailyList = weatherEntity.getDaily().getData();
        // today is always the first daily entry, whatever its date.
        this.today = this.dailyList.get(0);
        if (!is12HourFormat()) {
            String sunRiseTime = DateFormats.formatInZone(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000, this.timezoneOffset, "HH:mm");
            String sunSetTime = DateFormats.formatInZone(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000, this.timezoneOffset, "HH:mm");
            this.sunriseText.setText(sunRiseTime);
            this.sunsetText.setText(sunSetTime);
            this.sunriseTopText.setText(sunRiseTime);
            this.sunsetTopText.setText(sunSetTime);
        } else {
            String sunRiseTime = DateFormats.formatInZone(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000, this.timezoneOffset, "hh:mm a").replaceAll("\\.", "");
            String sunSetTime = DateFormats.formatInZone(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000, this.timezoneOffset, "hh:mm a");
            this.sunriseText.setText(sunRiseTime);
            this.sunsetText.setText(sunSetTime);
            this.sunriseTopText.setText(sunRiseTime.toUpperCase());
            this.sunsetTopText.setText(sunSetTime.toUpperCase());
        }
        // Replaces the 24-hour clock text set above with the current time in the chosen format.
        onMinuteTick();
        String temUnit;
        if (isFahrenheit()) {
            temUnit = "\u00b0" + getContext().getString(R.string.F);
            this.temperatureText.setText("" + Math.round(this.currently.getTemperature()));
            this.tempUnitSymbolText.setText(temUnit);
            this.minTempTopText.setText(Math.round(this.today.getTemperatureMin()) + "\u00b0");
            this.maxTempTopText.setText(Math.round(this.today.getTemperatureMax()) + "\u00b0");
        } else {
            temUnit = "\u00b0" + getContext().getString(R.string.C);
            this.temperatureText.setText("" + Math.round(AppUtils.toCelsius(this.currently.getTemperature())));
            this.tempUnitSymbolText.setText(temUnit);
            this.minTempTopText.setText(Math.round(AppUtils.toCelsius(this.today.getTemperatureMin())) + "\u00b0");
            this.maxTempTopText.setText(Math.round(AppUtils.toCelsius(this.today.getTemperatureMax())) + "\u00b0");
        }

        // Wind unit preference: 0 (the default) shows km/h, 1 shows the raw speed labelled mph,
        // and any other value shows m/s.
        int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
        if (windUnit == 0) { //km
            this.windSpeedText.setText(Math.round(AppUtils.toKmh(this.currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
            this.windSpeedTopText.setText(Math.round(AppUtils.toKmh(this.currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
        } else if (windUnit == 1) {//mph
            this.windSpeedText.setText(Math.round(this.currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
            this.windSpeedTopText.setText(Math.round(this.currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
        } else {
            this.windSpeedText.setText(String.valueOf(Math.round(AppUtils.toMetersPerSecond(this.currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
            this.windSpeedTopText.setText(String.valueOf(Math.round(AppUtils.toMetersPerSecond(this.currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
        }
        // Cloud cover and humidity arrive as fractions, so 0.63 shows as 63%.
        this.cloudCoverText.setText(Math.round(this.currently.getCloudCover() * 100.0d) + "%");
        this.weatherIcon.setImageResource(AppUtils.getWeatherIconResource(this.currently.getIcon()));
        this.humidityText.setText(Math.round(this.currently.getHumidity() * 100.0d) + "%");
        this.humidityBottomText.setText(Math.round(this.currently.getHumidity() * 100.0d) + "%");
        // Pressure unit preference defaults to 1 (hPa); 0 is mmHg, 2 atm and 3 mbar, and any other
        // value leaves the previous text.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", getContext(), 1);
        if (pressureUnit == 0) {
            this.pressureText.setText(AppUtils.convertToMmHg(this.today.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            this.pressureText.setText(AppUtils.toHpa(this.today.getPressure()) + " " + getContext().getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            this.pressureText.setText(AppUtils.convertToAtm(this.today.getPressure()) + " " + getContext().getString(R.string.atm_str));
        } else if (pressureUnit == 3) {
            this.pressureText.setText(AppUtils.convertToMbar(this.today.getPressure()) + " " + getContext().getString(R.string.mbar_str));
        }
        if (isFahrenheit()) {
            this.feelsLikeText.setText("" + Math.round(this.currently.getApparentTemperature()));
            this.dewPointText.setText("" + Math.round(this.currently.getDewPoint()));
        } else {
            this.feelsLikeText.setText("" + Math.round(AppUtils.toCelsius(this.currently.getApparentTemperature())));
            this.dewPointText.setText("" + Math.round(AppUtils.toCelsius(this.currently.getDewPoint())));
        }
        // The millimetre branch shows up to six decimals with trailing zeros dropped, so 0.5 shows
        // as "0.5"; the inch branch always prints four decimals of the raw intensity, for example
        // "0.0200", in the default locale.
        if (PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0) == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            this.precipitationText.setText(String.valueOf(df.format(AppUtils.toMillimeters(this.currently.getPrecipIntensity()) )+ " " + getContext().getString(R.string.mm_str)));
        } else {
            this.precipitationText.setText(String.format("%.4f", this.currently.getPrecipIntensity()) + getContext().getString(R.string.inch_str));
        }
        // The probability is a fraction, so 0.35 shows as 35%.
        this.precipProbabilityText.setText(Math.round(this.currently.getPrecipProbability() * 100.0d) + "%");
        this.uvIndexText.setText("" + this.currently.getUvIndex());
        this.preciProbabilityLabel = rootView.findViewById(R.id.lbPreciProbability);
        try {
            // Only a precipitation type equal to "snow", in any case, selects the snow label; null
            // or any other type shows the rain label. If this throws, the generic resource label
            // is used instead.
            if(this.currently.getPrecipType()!=null && this.currently.getPrecipType().toLowerCase().equals("snow")) {
                this.preciProbabilityLabel.setText(snowChanceLabel);
            } else {
                this.preciProbabilityLabel.setText(rainChanceLabel);
            }
        } catch (Exception ex) {
            if(this.preciProbabilityLabel!=null)
                this.preciProbabilityLabel.setText(R.string.precip_probability_str);
        }
        // The strips are rebuilt after hourlyList and dailyList were replaced above, so they show
        // the new entity.
        setupHourlyRecycler();
        setupDailyRecycler();
        this.windText.setText(AppUtils.getWindDirection(this.currently.getWindBearing(), getContext()));
        this.precipTypeIcon.setImageResource(AppUtils.getWeatherIconResource(this.currently.getIcon()));
        mainActivity.setBackgroundImage(WidgetBackgrounds.getWidgetBackground(this.currently.getIcon()));

        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // This listener replaces the one set just above, so each touch on the weather scroll asks
        // the refresh layout not to intercept.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // The previous update's listener is replaced, so one stays registered.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        };
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        // position of the current time between sunrise and sunset, in percent
        DataDay day = dailyList.get(0);
        // Worked example: with sunset 43,200 s after sunrise and the current time 10,800 s after
        // sunrise, 10,800 × 100 / 43,200 = 25%. Before sunrise the value is negative and is
        // clamped to 0, after sunset it is clamped to 100, and equal sunrise and sunset leave it
        // at 0.
        int daylength = (int) (day.getSunsetTime() - day.getSunriseTime());
        long currentTime = weatherEntity.getCurrently().getTime();
        int progressTime = 0;
        if (daylength != 0) {
            progressTime = (int) ((currentTime - day.getSunriseTime()) * 100 / daylength);
        }
        sunProgress.setMax(100);
        if (progressTime >= 0 && progressTime <= 100) {
            sunProgress.setProgress(progressTime);
        } else {
            if (progressTime > 100) {
                sunProgress.setProgress(100);
            }
            if (progressTime < 0) {
                sunProgress.setProgress(0);
            }
        }
        // Same conditions as in setUserVisibleHint apart from the resumed check, so a page already
        // visible when its weather arrives gets its radar here.
        if (!this.radarPageLoaded &&!this.radarLoading && pageIndex < 4) {// disable radar for 5 page
            try {
                if(!radarDisabled) {
                 loadRadarMap();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a horizontal bar list from the items; from API 24 it gets the same 56 dp per day
     * minimum width as the daily strip.
     */
    public void setupBarChart(ArrayList<BarChartItem> items) {
        BarChartAdapter barChartAdapter = new BarChartAdapter(getContext(), items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(layoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(barChartAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartRecycler.setMinimumWidth(dailyList.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Sorts a copy so the caller's hourly order is kept. The axis gets 2 degrees above the highest
     * value and 5 below the lowest, so 12, 18 and 15 give a range from 7 to 20; an empty list
     * leaves the axis as it was.
     */
    private void setChartAxisRange(ArrayList<Integer> hourTempList, YAxis yAxis) {
        ArrayList<Integer> copyList = new ArrayList<>(hourTempList);
        Collections.sort(copyList);
        if (!copyList.isEmpty()) {
            yAxis.setAxisMaximum(copyList.get(copyList.size() - 1) + 2);
            yAxis.setAxisMinimum(copyList.get(0) - 5);
        }
    }

    /**
     * Rewrites the precipitation and wind texts from the kept current block after a unit change;
     * here the inch branch prints the raw double as it is, with no fixed decimals.
     */
    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        if (PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0) == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            this.precipitationText.setText(String.valueOf(df.format(AppUtils.toMillimeters(this.currently.getPrecipIntensity()) )+ " " + getContext().getString(R.string.mm_str)));
        } else {
            this.precipitationText.setText("" + this.currently.getPrecipIntensity() + getContext().getString(R.string.inch_str));
        }
        int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
        if (windUnit == 0) { //km

            this.windSpeedText.setText(Math.round(AppUtils.toKmh(this.currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
            this.windSpeedTopText.setText(Math.round(AppUtils.toKmh(this.currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
        } else if (windUnit == 1) {//mph
            this.windSpeedText.setText(Math.round(this.currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
            this.windSpeedTopText.setText(Math.round(this.currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
        } else {
            this.windSpeedText.setText(String.valueOf(Math.round(AppUtils.toMetersPerSecond(this.currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
            this.windSpeedTopText.setText(String.valueOf(Math.round(AppUtils.toMetersPerSecond(this.currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
        }
    }

    /**
     * Kept so the next refresh can cancel a task that is still running.
     */
    RadarWeatherTask radarTask;
    /**
     * Kept so a new setAddress cancels the previous lookup before starting one.
     */
    AddressWeatherTask addressWeatherTask;

    /**
     * Reads the stored entity for the key in the background. On the main thread, data under 15
     * minutes old is drawn only if nothing has been drawn yet, so a refresh with fresh data just
     * stops the spinner. Older or missing data leads to a loading message and a request by
     * latitude and longitude, or, when offline, to the default background and a no-network toast.
     */
    private class RadarWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String coords;

        double longitude;
        double latitude;

        public RadarWeatherTask(Context context, String coords, double longitude, double latitude) {
            this.context = context;
            this.coords = coords;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        protected WeatherEntity doInBackground(String... args) {
            return ApplicationModules.getInstance().getWeatherData(this.context, this.coords);
        }


        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // cached data younger than 15 minutes is used as is
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * 60 * 1000) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                if (HomeFragment.this.weatherEntity == null) {
                    updateUi(weatherEntity);
                }
                swipeRefresh.setRefreshing(false);
                mainActivity.setTitleBarClickable(true);
            } else {
                if (UtilsLib.isNetworkConnect(context)) {
                    AppUtils.showLoadingMessage(context, context.getString(R.string.alert_loading_data));

                    weatherFetcher.fetchWeather15Min(this.latitude, this.longitude,0 );
                } else {
                    mainActivity.setBackgroundImage(R.drawable.bg1);
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
            }
        }
    }

    /**
     * Reads the stored entity for the key with the fragment's current context, on behalf of
     * setAddress.
     */
    private class AddressWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        private String coords;

        public AddressWeatherTask(Context context, String coords) {
            this.coords = coords;
        }

        @Override
        protected WeatherEntity doInBackground(String... args) {
            return ApplicationModules.getInstance().getWeatherData(getContext(), this.coords);
        }


        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            if (weatherEntity != null) {
                mainActivity.setBackgroundImage(WidgetBackgrounds.getWidgetBackground(weatherEntity.getCurrently().getIcon()));
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() > 30 * 60 * 1000) {
                    fetchWeatherByAddress();
                } else {
                    updateUi(weatherEntity);
                }
            } else {
                fetchWeatherByAddress();
            }
        }
    }

    /**
     * Called from the adapters: a tap on ll_day opens the forecast list with the daily data, a tap
     * on ll_hour opens the hourly detail with the hourly data, and other ids are ignored. The
     * drawer is locked closed before the detail fragment replaces this page.
     */
    @Override
    public void onActionClick(View v, boolean remove) {
        int id = v.getId();
        if (id != R.id.ll_day) {
            if (id == R.id.ll_hour) {
                mainActivity.dailyFragment = new DailyFragment();
                Bundle args = new Bundle();
                args.putSerializable("KEY_HOURLY", hourlyList);
                args.putString("KEY_TIMEZONE", timezone);
                args.putInt("KEY_OFFSET", timezoneOffset);
                mainActivity.dailyFragment.setArguments(args);
                args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.replaceFragment(mainActivity.dailyFragment, true);
            }
        } else {
            mainActivity.forecastListFragment = new ForecastListFragment();
            Bundle args = new Bundle();
            args.putSerializable("KEY_DAY", dailyList);
            args.putString("KEY_TIMEZONE", timezone);
            args.putInt("KEY_OFFSET", timezoneOffset);
            args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
            mainActivity.forecastListFragment.setArguments(args);
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mainActivity.replaceFragment(mainActivity.forecastListFragment, true);
        }
    }

    /**
     * Opens the hourly forecast for the tapped day, taking the day's time from the entity's daily
     * list at pos. Nothing happens before weather has been drawn, and a pos outside the list
     * throws and is logged.
     */
    @Override
    public void onAddressClick(View v, final int pos, boolean sendEvent) {
        switch (v.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String addressFormatted = this.address.getFormatted_address();
                        double lat = this.address.getGeometry().getLocation().getLat();
                        double lng = this.address.getGeometry().getLocation().getLng();
                        long time = weatherEntity.getDaily().getData().get(pos).getTime();
                        mainActivity.forecastFragment = HourlyForecastFragment.newInstance(addressFormatted, timezone, lat, lng, time);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.replaceFragment(mainActivity.forecastFragment, true);
                    }

                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A touch on a day or hour cell stops the pager from intercepting, so horizontal drags scroll
     * the strip instead of switching pages.
     */
    @Override
    public void onHourTouch(View v, int pos) {
        switch (v.getId()) {
            case R.id.ll_day:
            case R.id.ll_hour:
                mainActivity.getPager().requestDisallowInterceptTouchEvent(true);
                break;
        }
    }

    /**
     * Clears the progress dialog and spinner, then, for weather requests, marks the fetcher as
     * idle and re-enables the title bar. Error code -101 keeps the current background, while any
     * other code resets it to bg1. A non-empty message is shown as a toast, and the base class
     * runs last.
     */
    @Override
    public void onRequestError(RequestType requestType, int code, String errorMessage) {
        AppUtils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(HomeFragment.class.getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherFetcher.setRequesting(false);
            mainActivity.setTitleBarClickable(true);
            if (code != -101) {
                mainActivity.setBackgroundImage(R.drawable.bg1);
            }
            swipeRefresh.setRefreshing(false);
            if (!errorMessage.isEmpty()) {
                showToast(errorMessage);
            }
        }
        super.onRequestError(requestType, code, errorMessage);
    }
}
