/*
 * Main weather screen: a view pager of saved addresses, whose backing list gets an advertisement
 * entry appended after every reload, plus the drawer, toolbar controls, location detection,
 * lock-screen and notification services, and ads. onCreate shows a splash countdown, requests the
 * open-app ad, registers five receivers and asks for a location, and then initViews builds the
 * views. The splash ends in showSplashAd, and startup continues in verifyLocationState either at
 * once or when the splash ad closes. New addresses arrive from the location service broadcast,
 * from connectivity changes and from IP lookup responses. Each of these paths refills addressList,
 * mostly from ApplicationModules, before building or resetting the pager adapter. Results of
 * launched screens and permission requests return through onActivityResult and
 * onRequestPermissionsResult, keyed by request code, and back presses run through onBack.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.chanel.lib.FeedbackMailer;
import com.chanel.lib.RateDialogActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lib.rate.RateDialogHelper;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.activities.AppBaseActivity;
import com.weather.forecast.radar.widget.accurate.pro.activities.MyLocationActivity;
import com.weather.forecast.radar.widget.accurate.pro.activities.radar.RadarActivity;
import com.weather.forecast.radar.widget.accurate.pro.adapters.AddressPagerAdapter;
import com.weather.forecast.radar.widget.accurate.pro.custom.CustomViewPager;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.fragments.DailyFragment;
import com.weather.forecast.radar.widget.accurate.pro.fragments.ForecastListFragment;
import com.weather.forecast.radar.widget.accurate.pro.fragments.HomeFragment;
import com.weather.forecast.radar.widget.accurate.pro.fragments.HourlyForecastFragment;
import com.weather.forecast.radar.widget.accurate.pro.fragments.NavigationDrawerFragment;
import com.weather.forecast.radar.widget.accurate.pro.models.LocationNetwork;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Geometry;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Location;
import com.weather.forecast.radar.widget.accurate.pro.network.BaseApplication;
import com.weather.forecast.radar.widget.accurate.pro.network.LocationFetcher;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.news.WeatherNewsHelper;
import com.weather.forecast.radar.widget.accurate.pro.service.LocationService;
import com.weather.forecast.radar.widget.accurate.pro.service.NotificationService;
import com.weather.forecast.radar.widget.accurate.pro.service.ServiceLockScreen;
import com.weather.forecast.radar.widget.accurate.pro.util.AdHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.DeviceUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.PermissionHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.PlaceStore;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig;
import com.weather.forecast.radar.widget.accurate.pro.weather.CirclePageIndicator;
import com.weather.forecast.radar.widget.accurate.pro.weather.LockScreenChangeListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.ThrottledClickListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.customview.PageIndicatorListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppBaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, ActivityCompat.OnRequestPermissionsResultCallback,
        LockScreenChangeListener {
    /**
     * Static flag set to true at the end of onCreate and back to false in onStop; being static, it
     * is shared by every instance.
     */
    public static boolean visible = false;
    /**
     * Drawer fragment found in initViews; kept static so unlockReceiver and updateAutoChangeBg can
     * reach it, and both check it for null before use.
     */
    public static NavigationDrawerFragment navigationFragment;
    /**
     * Set to this activity in onCreate and handed out by getInstance.
     */
    public static MainActivity instance;
    /**
     * Base splash time in ms. Pro builds count down this long; other builds add 5000 ms for the
     * open-app ad, giving 7000 ms, and onTick hides the splash view once 2000 ms have passed.
     */
    private static int splashDelay = 2000;

    private TextView titleView;
    public ForecastListFragment forecastListFragment;
    public DailyFragment dailyFragment;
    public HourlyForecastFragment forecastFragment;

    private ImageView locationImage;
    private LinearLayout locationLayout;
    private ImageView giftImage;
    private ImageView autoChangeBgImage;
    private LinearLayout titleLayout;
    private RelativeLayout optionHomeLayout;
    private CirclePageIndicator pageIndicator;
    private ImageView lockImage;
    private LinearLayout lockHomeLayout;
    private CustomViewPager pager;
    private ImageView homeImage;
    private Toolbar toolbar;
    private CountDownTimer splashTimer;

    /**
     * Background resource last recorded by applyBackgroundResource or setBackgroundImage (the
     * latter only while auto change is on); it stays 0 until then, and setSearchBackground treats
     * 0 as a reason to use bg1.
     */
    private int backgroundResource;
    /**
     * Backing list of the pager. Every reload clears and refills this same object instead of
     * replacing it, and setupPager hands this object to the adapter and the page listener; after
     * each reload ensureAdvertisementEntry puts the advertisement entry last.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * Address name passed in the launch intent; while hasWidget is true, address loads call
     * selectAddress with it so the pager opens on that address.
     */
    private String widgetLocation;
    /**
     * True when launched with KEY_HAS_WIDGET; the location button clears it so a user location
     * request no longer jumps back to the widget's address.
     */
    private boolean hasWidget;

    /**
     * Copy of KEY_LOCK_SCREEN, read again from storage on every click of the lock button.
     */
    private boolean lockScreenEnabled = false;
    private PageIndicatorListener pageChangeListener;
    private AddressPagerAdapter pagerAdapter;
    /**
     * Set by the location button and read when new addresses arrive: the next update then jumps to
     * page 1 and clears it. Cancelling the low-accuracy dialog or denying the location permission
     * also clears it.
     */
    private boolean locationRequested = false;
    /**
     * Snapshot of KEY_CURRENT_LOCATION taken in reloadSavedAddresses.
     */
    private boolean currentLocationEnabled;
    /**
     * Obtained in onCreate just before initViews and used only by openWifiSettingsIfOffline.
     */
    private ConnectivityManager connectivityManager;
    /**
     * The single progress dialog on screen; showProgressDialog closes any previous one before
     * creating a new one, and dismissProgressDialog sets this back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so the exit dialog's positive button can dismiss the dialog before finishing.
     */
    private AlertDialog exitDialog;
    /**
     * Set by localeReceiver and consumed by onRestoreInstanceState, which restarts the activity;
     * static and volatile so the instance created after the language change sees it.
     */
    public static volatile boolean localeChanged = false;
    /**
     * Cleared in onDestroy; the IP lookup response and error handlers do nothing once it is false.
     */
    public volatile boolean activityAlive = true;
    /**
     * Supplied through setLockStateListener; the lock button, the overlay permission result and
     * the lock-off dialog all call it, so it has to be set before any of those run.
     */
    private LockScreenChangeListener lockStateListener;
    /**
     * Main-thread handler on which finishRunnable reposts itself.
     */
    private Handler handlerMain = new Handler();
    /**
     * Loaded from KEY_FIRT_SETTINGS in onCreate; while true, a location request with GPS off may
     * first show the GPS settings dialog, and onCreate clears and saves the flag when it does so.
     */
    private boolean firstSettings;
    /**
     * Connectivity sampled once in onCreate; later network changes do not update it.
     */
    private boolean networkAvailable = false;
    /**
     * Title set through setTitleText, restored when the fragment back stack returns to the home
     * screen.
     */
    private String savedTitle;
    private TextView lockTextView;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Posted by startTitleMarquee 3 seconds after a title change; it switches the title from an
     * end ellipsis to a marquee, and a repeat limit of -1 makes the marquee repeat without end.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };
    /**
     * Full-screen interstitial created by loadFullScreenAd and shown by showInterstitialIfAllowed
     * when a stacked fragment is popped in onBack.
     */
    private InterstitialAd interstitialAd;
    /**
     * Open-app interstitial shown at the end of the splash; it is null until loadOpenAppAd creates
     * it and again after its third failed id, and while it is null the splash ends at the next
     * tick.
     */
    private InterstitialAd openAppAd;

    /**
     * Splash overlay shown in onCreate and hidden by the splash timer or by showSplashAd.
     */
    private View splashView;
    /**
     * Loading overlay, hidden when startup continues, either directly in showSplashAd or when the
     * splash ad closes.
     */
    FrameLayout loadingLayout;
    /**
     * Holds the network error dialog from showNetworkErrorDialog, so the connectivity handlers and
     * the Wi-Fi settings result can dismiss it once the network is back.
     */
    private AlertDialog locationDialog;

    /**
     * IP-based location lookup created in onCreate; requestLocationByIp skips a new lookup while
     * this one reports that it is loading.
     */
    private LocationFetcher ipLocator;
    /**
     * News permission dialog, kept so that a second one is not shown while it is up.
     */
    private MaterialDialog activeDialog;

    /**
     * Polls every 100 ms after onBack has shown a rate dialog; once FeedbackMailer reports done,
     * it resets that flag, stops polling and finishes the activity.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (FeedbackMailer.isDone()) {
                FeedbackMailer.setDone(false);
                handlerMain.removeCallbacks(finishRunnable);
                finishRunnable = null;
                handlerMain = null;
                finish();
            } else {
                handlerMain.postDelayed(this, 100);
            }
        }
    };

    /**
     * Receives the location service broadcast registered in onCreate and rebuilds the pages from
     * the stored address list, closing any progress dialog first.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            List<Address> list = ApplicationModules.getInstance().getAddressList(context);
            addressList.clear();
            addressList.addAll(list);

            // Applied again after each refill so the advertisement entry ends up last.
            ensureAdvertisementEntry(addressList);

            // The first update builds the pager; later updates only reset its fragments around the
            // refilled list.
            if (pagerAdapter == null) {
                setupPager();
            } else {
                pagerAdapter.resetFragments();
            }
            // The pager jumps to the first address when the update follows a user location
            // request, or when it stands on page 0, an end page that shows no address. The request
            // is then cleared, so later updates keep the page the user is on.
            if (pager != null && addressList.size() >= 2 && (locationRequested || pager.getCurrentItem() == 0)) {
                locationRequested = false;
                pager.setCurrentItem(1);
            }
            // Page 1, the first address, is refreshed with updateFragmentInfo, and any other page
            // with setPageInfo.
            if (pager.getCurrentItem() == 1) {
                pagerAdapter.updateFragmentInfo(1);
            } else {
                pagerAdapter.setPageInfo(pager.getCurrentItem());
            }
        }
    };

    /**
     * this receiver detected when user change language setting
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This only sets a flag, shared by all instances, so the instance recreated for the
            // new language restarts the activity in a fresh task from onRestoreInstanceState.
            localeChanged = true;
        }
    };

    /**
     * Set when a connectivity change arrives while the app is not active; onResume then replays
     * the change through refreshLocationState, which clears the flag once online.
     */
    boolean pendingNetworkRefresh = false;
    /**
     * this receiver detected when user connection states change
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The following is set to ignore Sticky Intents.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // Stays false when the connectivity check throws, so an error is handled as offline.
            boolean isNetworkConnected = false;
            try {
                isNetworkConnected = UtilsLib.isNetworkConnect(MainActivity.this);
            } catch (Exception ignored) {
            }
            try {
                // While the app is in the background, the work is deferred to onResume instead of
                // being done now.
                if (!BaseApplication.isActive()) {
                    pendingNetworkRefresh = true;
                    return;
                }
                if (isNetworkConnected) {
                    pendingNetworkRefresh = false;
                    // The network is back, so the network error dialog no longer applies.
                    if (locationDialog != null && locationDialog.isShowing()) {
                        locationDialog.dismiss();
                    }
                    boolean isCurrent = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    Address curAddress = ApplicationModules.getCurrentAddress(getActivityContext());

                    // Current-location mode is on but no current address is stored yet, so one is
                    // looked up by IP; otherwise the pages are rebuilt from the stored list.
                    if (curAddress == null && isCurrent) {
                        requestLocationByIp(true);
                    } else {
                        ArrayList<Address> addresses = new ArrayList<>(
                                ApplicationModules.getAddressList(getActivityContext()));
                        updateAddresses(addresses);
                    }
                } else {
                    // Offline: any location progress dialog is closed and a toast reports the
                    // missing network.
                    dismissProgressDialog();
                    Toast.makeText(getActivityContext(),
                            getActivityContext().getString(R.string.network_not_found), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * ACTION_TIME_TICK arrives once a minute while the receiver is registered, and each tick is
     * forwarded to AdConfig.timeTicker.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AdConfig.timeTicker.onTimeTick();
        }
    };
    /**
     * Triggered by the unlock broadcast registered in onCreate; it syncs the lock icon with the
     * stored KEY_LOCK_SCREEN and calls the drawer fragment's onResume to refresh its menu.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // update lock icon
            if (preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            // refresh drawer menu
            if (MainActivity.navigationFragment != null) {
                MainActivity.navigationFragment.onResume();
            }
        }
    };
    /**
     * Time of the first onResume, and afterwards of each 60-second page refresh in onResume; 0
     * means the activity has not resumed yet.
     */
    private long lastResumeTime = 0;
    /**
     * Number of calls to showInterstitialIfAllowed that found a loaded full-screen ad; it decides
     * which of those calls show the ad.
     */
    private int fullScreenShowCount = 0;
    /**
     * Each ad slot tries up to three unit ids (retry 0, 1 and 2); these counters track the step
     * for the page banner and the open-app ad. Both reset to 0 after the third failure, and the
     * banner's counter also resets on a successful load.
     */
    private int bannerPageRetryCount = 0;
    private int openAppRetryCount = 0;
    private volatile boolean openAppAdPending = false;
    /**
     * True only while the open-app ad shown by showSplashAd is on screen; its onAdClosed then
     * continues startup, which showSplashAd otherwise does itself.
     */
    private volatile boolean splashAdPending = false;

    private boolean firstSettingsPending = false;
    /**
     * When true, showSplashAd skips the open-app ad even if one is loaded.
     */
    public volatile boolean adsDisabled = false;
    /**
     * Set when the launch intent carries OPEN_APP_SETTINGS; openSettingsIfRequested then runs
     * onNavigationClick, which opens the drawer when no fragment is stacked.
     */
    public boolean openSettingsRequested = false;

    /**
     * Returns the activity stored by onCreate.
     */
    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    /**
     * Called once from onCreate, after the receivers are registered. It finds the views, posts the
     * first address load and pager build, and wires the toolbar, drawer, title, location, gift,
     * background and lock controls.
     */
    private void initViews() {
        boolean isCurrent = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
        // Extras from a widget launch; selectAddress uses them once the pager exists.
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        pager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);

        // Posted with no delay, so the addresses load and the pager is built on a later pass of
        // the main loop, after onCreate has returned; selectAddress needs the pager that
        // setupPager creates here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadSavedAddresses();
                setupPager();
                if (hasWidget) {
                    selectAddress(widgetLocation);
                }
            }
        }, 0);
        locationLayout = findViewById(R.id.llLocation);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View drawer = findViewById(R.id.navigation_drawer);

        optionHomeLayout = findViewById(R.id.rl_option_home);
        titleLayout = findViewById(R.id.llTitleToolbar);
        homeImage = findViewById(R.id.ivHome);
        locationImage = findViewById(R.id.ivLocation);
        giftImage = findViewById(R.id.iv_gift_home);
        lockImage = findViewById(R.id.iv_lock_home);
        lockHomeLayout = findViewById(R.id.ll_lock_home);
        lockTextView = findViewById(R.id.tv_lock_home);
        lockTextView.setSelected(true);
        lockTextView.setHorizontalFadingEdgeEnabled(false);

        toolbar = findViewById(R.id.toolbar);
        autoChangeBgImage = findViewById(R.id.auto_change_bg);
        // Shows the icon for the saved auto-change setting before any click.
        updateAutoChangeBg();
        // Toggles key_auto_change_bg, which counts as on when it was never saved: turning it off
        // also applies the solid blue background, and turning it on restores the auto icon.
        autoChangeBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferenceHelper.getBooleanSPR("key_auto_change_bg", MainActivity.this, true)) {
                    disableAutoChangeBackground();
                } else {
                    preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, MainActivity.this);
                    updateAutoChangeBg();
                }
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = toolbar.findViewById(R.id.tvTitle);
        // The title shows the advertisement text until a page sets its own through setTitleText.
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);
        // Hidden until the gift interstitial loads; loadGiftAd's onAdLoaded shows it.
        giftImage.setVisibility(View.GONE);

        navigationFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        navigationFragment.setLockListener(MainActivity.this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The drawer takes 80% of the screen width: on a screen 1080 pixels wide that is 1080 * 8
        // / 10 = 864 pixels, and integer division drops any fraction.
        int drawerWidth = metrics.widthPixels * 8 / 10;

        drawer.getLayoutParams().width = drawerWidth;

        // first time we have to check to display Location icon or
        // not
        if (isCurrent) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
        navigationFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // While the drawer is open the pager stops taking clicks, and closing the drawer restores
        // them.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                pager.setClickable(true);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                pager.setClickable(false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationClick();
            }
        });

        // Opens the address list screen for result 110, unless the drawer is open or the network
        // is down, and locks the drawer closed while that screen is used.
        titleLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                if (UtilsLib.isNetworkConnect(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkErrorDialog();
                }
            }
        });

        // Marks a user request and drops the widget selection, then checks network, location
        // permission and GPS in that order. With all three, a progress dialog shows and the
        // location service starts; GPS off offers the settings; no permission asks for it; offline
        // shows the network dialog.
        locationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasWidget = false;
                locationRequested = true;
                if (UtilsLib.isNetworkConnect(MainActivity.this)) {
                    if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        if (isGpsEnabled()) {
                            showProgressDialog(getString(R.string.alert_detecting_data));
                            requestLocationUpdate();
                        } else {
                            showGpsSettingsDialog();
                        }
                    } else {
                        RuntimePermissions.requestLocationPermission(getActivityContext());
                    }
                } else {
                    showNetworkErrorDialog();
                }
            }
        });

        // When offline, the Wi-Fi settings open instead of the ad.
        giftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsLib.isNetworkConnect(getActivityContext())) {
                    showGiftAd();
                } else {
                    // show wifi settings dialog if no network
                    openWifiSettingsIfOffline();
                }
            }
        });

        // The lock button starts hidden; its click turns the lock screen on or, when it is already
        // on, asks before turning it off.
        lockHomeLayout.setVisibility(View.GONE);
        lockHomeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from storage on each click, so changes made outside this screen are
                // respected.
                lockScreenEnabled = preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());

                AdConfig.lockPromptDismissed = false;
                if (!lockScreenEnabled) {

                    // Turning the lock on needs the overlay permission; without it, the request's
                    // result returns through RC_LOCK_SCREEN_OVERLAY in onActivityResult, which
                    // finishes the job.
                    if (RuntimePermissions.checkOverlayPermission(MainActivity.this)) {
                        preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                        lockImage.setImageResource(R.drawable.ic_lock_home);
                        lockStateListener.setLockIcon(true, "LOCK_HOME");

                        Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on,
                                Toast.LENGTH_LONG).show();

                        // Start Service;
                        startLockService();
                    } else {
                        AppUtils.requestLockScreenPermission(MainActivity.this);
                    }
                } else {
                    showLockOffDialog();
                }
            }
        });
    }

    /**
     * Starts the five ad loads (main banner, dialog banner, page banner, gift and full screen),
     * each from its first unit id, only when network checks are on and the device is online.
     */
    private void loadAllAds() {
        if (!AppFlags.NETWORK_CHECK_ENABLED) {
            return;
        }

        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }
        new Thread(() -> {
            loadMainBanner(getString(R.string.banner_id_main_retry_0));
            loadDialogBanner(getString(R.string.banner_medium_ad_dialog_retry_0));
            loadBannerAd(getString(R.string.banner_medium_ad_page_retry_0));
            loadGiftAd(getString(R.string.interstitial_gift_retry0));
            loadFullScreenAd();
        }).run();
    }

    /**
     * Creates and loads the full-screen interstitial, using the test unit id when test ads are
     * enabled.
     */
    private void loadFullScreenAd() {
        if (!AppFlags.NETWORK_CHECK_ENABLED) {
            return;
        }

        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }
        interstitialAd = new InterstitialAd(this);
        if (AppFlags.TEST_ADS_ENABLED) {
            interstitialAd.setAdUnitId(getString(R.string.interstitial_test_id));
        } else {
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            // After each close, a new ad is loaded into the same object, so a later
            // showInterstitialIfAllowed has one ready.
            @Override
            public void onAdClosed() {
                try {
                    interstitialAd.loadAd(AdHelper.defaultRequest);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        interstitialAd.loadAd(AdHelper.defaultRequest);
    }


    /**
     * Builds a new adapter around addressList on every call, links the indicator and the page
     * listener to it, and opens page 1 when there are at least two entries; any exception is
     * swallowed, leaving the pager as far as setup got.
     */
    private void setupPager() {
        try {
            pagerAdapter = new AddressPagerAdapter(getSupportFragmentManager(), addressList);
            pager.setAdapter(pagerAdapter);
            // Keeps up to 4 pages on each side of the current one alive.
            pager.setOffscreenPageLimit(4);
            pageIndicator.setViewPager(pager);
            // A dot radius of 5 dp converted to pixels: a density of 3 gives 15 pixels.
            pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
            pageChangeListener = new PageIndicatorListener(pager, pagerAdapter, addressList);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            // With the advertisement entry counted, two entries mean at least one address, shown
            // on page 1.
            if (addressList.size() >= 2) {
                pager.setCurrentItem(1);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Ends the splash. With ads disabled or no loaded open-app ad, startup continues at once
     * through verifyLocationState; otherwise the ad is shown and its onAdClosed continues startup.
     * The splash view is hidden in both cases.
     */
    private void showSplashAd() {
        if (adsDisabled || openAppAd == null || !openAppAd.isLoaded()) {
            verifyLocationState();
            loadingLayout.setVisibility(View.GONE);
        } else {
            splashAdPending = true;
            // show ad
            openAppAd.show();
        }
        splashView.setVisibility(View.GONE);
    }

    /**
     * Called after the main banner loads: refreshes the current page and the list and daily
     * fragments, and reloads the hourly fragment's banner, for those fragments that exist.
     */
    private void refreshFragments() {
        if (pagerAdapter != null && pager != null) {
            pagerAdapter.refreshFragment(pager.getCurrentItem());
        }
        if (forecastListFragment != null) {
            forecastListFragment.refreshData();
        }
        if (dailyFragment != null) {
            dailyFragment.refreshData();
        }
        if (forecastFragment != null) {
            forecastFragment.loadBanner();
        }
    }

    /**
     * Same online handling as connectivityReceiver, called from onResume for a change that arrived
     * while the app was in the background; pendingNetworkRefresh is cleared only when online.
     */
    private void refreshLocationState() {
        boolean isNetworkConnected = false;
        try {
            isNetworkConnected = UtilsLib.isNetworkConnect(MainActivity.this);
        } catch (Exception ignored) {
        }
        if (isNetworkConnected) {
            if (locationDialog != null && locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
            boolean isCurrent = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
            Address curAddress = ApplicationModules.getCurrentAddress(getActivityContext());

            if (curAddress == null && isCurrent) {
                requestLocationByIp(true);
            } else {
                ArrayList<Address> addresses = new ArrayList<>(
                        ApplicationModules.getAddressList(getActivityContext()));
                updateAddresses(addresses);
            }
            pendingNetworkRefresh = false;
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * Counts how often the news overlay prompt was cancelled; isOverlayDenyLimitReached reads the
     * same key.
     */
    private void incrementOverlayDenyCount() {
        int denyCount = SharedPreference.getInt(this,
                "com.weather.forecast.radar.widget.accurate.proCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        SharedPreference.setInt(this, "com.weather.forecast.radar.widget.accurate.proCOUNT_CANCEL_OVERLAY_PERMISSION",
                denyCount + 1);
    }

    /**
     * First address load, posted from initViews. It refills addressList from storage; in
     * current-location mode with a network at startup, it looks up an address by IP when none with
     * coordinates is stored, and with no network at startup it shows the network dialog.
     */
    private void reloadSavedAddresses() {
        List<Address> list = ApplicationModules.getAddressList(getActivityContext());
        addressList.clear();
        addressList.addAll(list);
        ensureAdvertisementEntry(addressList);

        currentLocationEnabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

        if (networkAvailable && currentLocationEnabled) {
            Address curAddress = ApplicationModules.getCurrentAddress(getActivityContext());
            if (curAddress == null || curAddress.getGeometry() == null) {
                requestLocationByIp(true);
            }
        } else {
            if (!networkAvailable) {
                showNetworkErrorDialog();
            }
        }
    }

    /**
     * we are checking current adderess first or not
     */
    private void reloadAddressesAfterEdit() {
        // Used after the address list screen reports changes: refills from storage, looks up by IP
        // when the first entry is a current address without coordinates, and matches the location
        // button to the current-location mode.
        List<Address> list = ApplicationModules.getAddressList(getActivityContext());
        addressList.clear();
        addressList.addAll(list);
        ensureAdvertisementEntry(addressList);

        if (!addressList.isEmpty() && addressList.get(0).isCurrentAddress) {
            if (addressList.get(0).getGeometry() == null) {
                requestLocationByIp(true);
            }
        }

        boolean isCurrent = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        if (isCurrent) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * True once the prompt has been cancelled twice: stored counts of 0 and 1 give false, and 2 or
     * more give true.
     */
    private boolean isOverlayDenyLimitReached() {
        return SharedPreference.getInt(this,
                "com.weather.forecast.radar.widget.accurate.proCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    /**
     * Not cancelable, so one of the two buttons must be picked. Settings opens the location
     * settings for result 116, handled in onActivityResult; cancel falls back to an IP lookup when
     * the user asked for the location, and otherwise starts the location service anyway.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (locationRequested) {
                    requestLocationByIp(true);
                } else {
                    LocationService.launchService(MainActivity.this, new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Turns the automatic background off and updates the button, which also applies the blue
     * background.
     */
    private void disableAutoChangeBackground() {
        preferenceHelper.saveBooleanSPR("key_auto_change_bg", false, this);
        updateAutoChangeBg();
    }

    /**
     * Shown by requestLocationUpdate when GPS is on but the location mode is not high accuracy.
     * Cancel drops the user request and the progress dialog; settings opens the location settings
     * for result 116. Errors while building the dialog are only logged.
     */
    private void showLowAccuracyDialog() {
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivityContext());
            builder.content(R.string.lbl_alert_gps_low_accuracy_mode);
            builder.cancelable(false);
            builder.negativeText(R.string.button_cancel);
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    locationRequested = false;
                    dismissProgressDialog();
                }
            });
            builder.positiveText(R.string.settings);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 116);
                }
            });
            builder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exit confirmation with the dialog banner attached. Ticking the box saves EXIT_APP_SEL at
     * once, and onBack reads it to finish without this dialog next time; yes finishes after 150
     * ms, and no only closes the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View v = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);
        AdHelper.attachAdView((LinearLayout) v.findViewById(R.id.ll_ads_container_exit), AdConfig.dialogBanner);
        final CheckBox cbNeverShow = v.findViewById(R.id.cb_never_show_again);
        cbNeverShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences(
                        "com.weather.forecast.radar.widget.accurate.pro.EXIT_APP_PREF", MODE_PRIVATE).edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });

        builder.setView(v);
        builder.setPositiveButton(R.string.btn_yes, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                finishDelayed();
            }
        });

        builder.setNegativeButton(R.string.btn_no, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Counts every call that finds a loaded ad but shows the ad only when the count is 0 or a
     * multiple of 3: the first such call shows, the next two skip (counts 1 and 2), the fourth
     * shows (count 3), then the seventh (count 6), and so on.
     */
    private void showInterstitialIfAllowed() {
        if (!AppFlags.NETWORK_CHECK_ENABLED) {
            return;
        }
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (fullScreenShowCount == 0 || (fullScreenShowCount % 3 == 0)) {
                interstitialAd.show();
            }
            fullScreenShowCount++;
        }
    }

    /**
     * Confirms turning the lock screen off; the turn-off button stores false, swaps the icon,
     * tells the listener and stops the lock service, while keep does nothing.
     */
    private void showLockOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());
                lockImage.setImageResource(R.drawable.ic_unlock_home);
                lockStateListener.setLockIcon(false, "LOCK_HOME");
                stopLockService();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Stored in locationDialog so the connectivity handlers can close it; the settings button
     * opens the Wi-Fi settings for result 115 only while still offline.
     */
    private void showNetworkErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        locationDialog = builder.create();
        locationDialog.show();
    }

    /**
     * Fallback after a failed IP lookup: reads the list kept by Preference, keeps the current list
     * when that read yields null, adds the advertisement entry again and rebuilds the pager; any
     * exception is swallowed.
     */
    private void loadAddressesFromPreference() {
        try {
            dismissProgressDialog();
            ArrayList<Address> addrs = Preference.getAddressList(MainActivity.this);
            if (addrs != null) {
                addressList.clear();
                addressList.addAll(addrs);
            }
            ensureAdvertisementEntry(addressList);
            setupPager();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the splash and counts down 2000 ms in pro builds or 7000 ms in others, ticking every
     * 100 ms. The splash ends at the first tick where no open-app ad object exists or a loaded one
     * exists while the app is active, and otherwise when the countdown finishes.
     */
    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        long duration = AppFlags.IS_PRO ? splashDelay : (splashDelay + 5000);

        splashTimer = new CountDownTimer(duration, 100) {

            @Override
            public void onFinish() {
                showSplashAd();
            }

            // millisUntilFinished is the time remaining, so duration - millisUntilFinished is the
            // time elapsed. With 7000 ms and 4800 remaining, 2200 ms have passed, so the splash
            // view is hidden while the ad is still awaited.
            @Override
            public void onTick(long millisUntilFinished) {
                // Waits while an open-app ad object exists but is not loaded yet, or while the app
                // is in the background. When no ad object exists (loadOpenAppAd did not run,
                // returned early, or gave up after its last id), the else branch ends the splash.
                if (openAppAd != null
                        && (!openAppAd.isLoaded() || !BaseApplication.isActive())) {
                    if ((duration - millisUntilFinished) >= splashDelay) {
                        splashView.setVisibility(View.GONE);
                    }
                } else {
                    splashTimer.cancel();
                    showSplashAd();
                }
            }
        };
        splashTimer.start();
    }

    /**
     * Starts the lock screen service and asks for the phone state permission when it is missing.
     */
    private void startLockService() {
        startService(new Intent(this, ServiceLockScreen.class));
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getActivityContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getActivityContext());
        }
    }

    /**
     * Stops the lock screen service; syncLockService and the lock-off dialog call it.
     */
    private void stopLockService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * Handles results by request code, each block checked on its own: 115 from the Wi-Fi settings,
     * 110 from the address list, 116 from the location settings, the lock overlay request, 888
     * from the radar screen, and 1002, which acts only when the overlay permission is held. The
     * base class gets the result last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isCurrent = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
        // Back from the Wi-Fi settings. Online, it closes the network dialog, may offer the GPS
        // settings on a first run, and then fetches a location when current-location mode has no
        // stored coordinates, or else refreshes the current page; still offline, it shows the
        // network dialog again.
        if (requestCode == 115) {
            Address curAddress = ApplicationModules.getCurrentAddress(MainActivity.this);

            if (UtilsLib.isNetworkConnect(MainActivity.this)) {
                if (locationDialog != null && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }

                if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                    if (isCurrent && !isGpsEnabled() && firstSettings) {
                        showGpsSettingsDialog();
                    }
                }
                if ((curAddress == null || curAddress.getGeometry() == null) && isCurrent) {
                    // With location services on and the permission held, the location service
                    // runs; otherwise the IP lookup is used.
                    if (AppUtils.isLocationEnabled(getActivityContext())
                            && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        requestLocationUpdate();
                    } else {
                        requestLocationByIp(true);
                    }
                } else {
                    if (pagerAdapter != null) pagerAdapter.updateFragmentInfo(pager.getCurrentItem());
                }
            } else {
                showNetworkErrorDialog();
            }
        }

        // The address list screen reports edits: the pager is rebuilt with the indicator hidden
        // meanwhile, widgets are updated, and a returned formatted address is then selected.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressesAfterEdit();
                if (pageIndicator != null)
                    pageIndicator.setVisibility(View.GONE);

                setupPager();

                if (pageIndicator != null)
                    pageIndicator.setVisibility(View.VISIBLE);

                AppUtils.updateWidgets(MainActivity.this);
            }

            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }

        // Back from the location settings: with GPS now on, the location service starts behind a
        // progress dialog; with GPS still off, an IP lookup is used.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                requestLocationUpdate();
            } else {
                requestLocationByIp(true);
            }
        }

        // Overlay permission result for the lock screen: a denial resets the listener's icon, and
        // a grant finishes what the lock button started.
        if (requestCode == AppUtils.RC_LOCK_SCREEN_OVERLAY) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                lockStateListener.setLockIcon(false, "LOCK_HOME");
            } else {
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.setLockIcon(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on,
                        Toast.LENGTH_LONG).show();

                startLockService();
            }
        }

        // Back from the radar screen with an address name: the pager is rebuilt if the list
        // changed, then that address's page is opened.
        if (resultCode == Activity.RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {

                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddressesAfterEdit();
                    setupPager();
                    AppUtils.updateWidgets(MainActivity.this);
                }

                selectAddress(data.getExtras().getString("ADDRESS_NAME"));
            }
        }

        if (requestCode == 1002 && RuntimePermissions.checkOverlayPermission(this)) {
            AppUtils.onOverlayPermissionGranted(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back handling in priority order: pop a stacked fragment, else close an open drawer, else run
     * the rate or exit flow. Exceptions are logged and swallowed.
     */
    public void onBack() {
        try {
            final int count = getSupportFragmentManager().getBackStackEntryCount();

            if (count > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                showInterstitialIfAllowed();
                AppUtils.updateWindowState(this, false);
                // popBackStack only queues the pop, so this count still includes the fragment
                // being removed: with one entry the count is still 1, and the home screen state is
                // restored.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    setSearchBackground(false);
                    setTitleText(savedTitle);
                    setToolbarNavIcon(getResources().getDrawable(R.drawable.ic_menu));

                    refreshLocationButton();
                    optionHomeLayout.setVisibility(View.VISIBLE);
                    lockTitleBar(false);
                    if (pagerAdapter != null && pager != null)
                        pagerAdapter.refreshFragment(pager.getCurrentItem());
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);

            } else {//Show dialog annoy or rate dialog or exit the app

                // True once the rate library's launch counter exceeds 2; the rate dialog is then
                // skipped and the exit flow runs directly.
                boolean isRateDialogShowed = shouldShowRateDialog(this, 2);
                // show the exit flow unless the rate dialog is shown now
                if (isRateDialogShowed || !RateDialogHelper.showRateDialog(this, 2, -1, 5, -1)) {
                    // Exit flow: EXIT_APP_SEL, saved by the exit dialog's checkbox, makes back
                    // finish at once instead of asking.
                    SharedPreferences appSharedPrefs = getSharedPreferences(
                            "com.weather.forecast.radar.widget.accurate.pro.EXIT_APP_PREF", MODE_PRIVATE);
                    boolean neverShowExitDialog = appSharedPrefs.getBoolean("EXIT_APP_SEL", false);
                    if (!neverShowExitDialog) {
                        exitApp();
                    } else {
                        finish();
                    }
                } else {
                    // A rate dialog was shown; finishRunnable waits for FeedbackMailer before
                    // finishing.
                    scheduleFinish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Startup order: the splash and the open-app ad come first, then window setup, receivers, a
     * location request, the lock service sync, the views and the ad loads. The end of the splash
     * runs verifyLocationState later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A null bundle is passed, so no saved fragment state is restored here.
        super.onCreate(null);
        setContentView(R.layout.activity_home);

        // Each launch stores the lock screen as off, so syncLockService below stops the lock
        // service.
        preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());

        splashView = findViewById(R.id.rl_splash);
        splashView.setVisibility(View.VISIBLE);

        loadingLayout = findViewById(R.id.progress_loading);

        // Connectivity is sampled once here; the posted work below reads this snapshot.
        networkAvailable = UtilsLib.isNetworkConnect(MainActivity.this);
        if (AppFlags.NETWORK_CHECK_ENABLED) {
            if (!AppFlags.IS_PRO) {
                // The open-app ad is requested only in non-pro builds with network checks enabled,
                // and is posted to run on a later loop pass.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.this.networkAvailable) {
                            loadOpenAppAd(MainActivity.this.getString(R.string.interstitial_open_app_retry_0));
                        }
                    }
                }, 0);
            }
        }

        startSplashTimer();

        try {
            // From Lollipop on, the status bar is drawn translucent over the content, and the main
            // view is padded by the status bar height so its content starts below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                LinearLayout mainViewLayout = findViewById(R.id.main_view);
                mainViewLayout.setPadding(0, DeviceUtils.getStatusBarHeight(this), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UtilsLib.preventCrashError(this);
        ipLocator = new LocationFetcher(MainActivity.this);

        this.firstSettings = preferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // register receivers
        registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(
                Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(addressReceiver, new IntentFilter(
                "com.droidteam.weather.location.service"));
        registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.radar.widget.accurate.pro.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Online at launch: with the location permission, the GPS settings dialog is shown once on
        // a first run with GPS off (the flag is cleared and saved), and otherwise the location
        // service starts; without the permission, it is requested. Offline, nothing is requested
        // here.
        if (networkAvailable) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());

                    showGpsSettingsDialog();
                } else {
                    requestLocationUpdate();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }

        syncLockService();

        instance = this;

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        initViews();
        clearOldWeatherData();

        // All ads load on a later loop pass, and only when there was a network at launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // handles every ad
                if (!networkAvailable) return;
                loadAllAds();
            }
        }, 0);
        visible = true;
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so IP lookup callbacks that arrive during teardown are ignored.
        activityAlive = false;
        // A splash countdown still running would go on with startup on this closed screen.
        if (splashTimer != null) splashTimer.cancel();
        unregisterReceiver(addressReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(unlockReceiver);
        unregisterReceiver(timeTickReceiver);

        super.onDestroy();
    }

    /**
     * A failed Volley request closes any progress dialog after the base handling.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        dismissProgressDialog();
    }

    /**
     * Marks the app inactive; onResume and connectivityReceiver read this to detect a return from
     * the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.deactivate();
    }

    /**
     * Request 1004: a grant starts the location service, or with GPS off offers the settings and
     * clears the first-run flag; a denial drops the user request and falls back to an IP lookup.
     * Request 1010: a toast when the result is denied or empty, which is how a cancelled request
     * arrives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 1004) {

            boolean granted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (granted) {
                if (!isGpsEnabled()) {
                    showGpsSettingsDialog();
                    preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                } else {
                    requestLocationUpdate();
                }
            } else {
                locationRequested = false;
                requestLocationByIp(true);
            }

        } else if (requestCode == 1010) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                UtilsLib.showToast(this,
                        getString(R.string.lbl_alert_phone_state_permission_denied));

            }
        }
    }


    /**
     * Called only when there is saved state to restore. After a language change, the activity is
     * relaunched in a new, cleared task and this one finishes.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // super is not called, so fragments are not restored here
        if (localeChanged) {
            localeChanged = false;
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * lastResumeTime example: first resumed at T, returning from the background at T+90 s
     * refreshes the page and moves lastResumeTime to T+90 s; returning again at T+120 s, only 30 s
     * later, does not refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (lastResumeTime == 0) {
            lastResumeTime = System.currentTimeMillis();
        }
        // This is checked before activate() below marks the app visible, so this branch
        // means the activity is coming back from the background. A connectivity change that
        // arrived while it was hidden is replayed here.
        if (!BaseApplication.isActive()) {
            if (pendingNetworkRefresh) {
                refreshLocationState();
            }
            if ((System.currentTimeMillis() - lastResumeTime) > 60000L && pagerAdapter != null) {
                lastResumeTime = System.currentTimeMillis();
                pagerAdapter.setPageInfo(pager.getCurrentItem());
            }
        }
        BaseApplication.activate();
    }

    /**
     * Schedules the notification alarm again on every start; failures are only logged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            scheduleNotificationAlarm();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Resets the window state and clears visible before the base stop.
     */
    @Override
    protected void onStop() {
        AppUtils.updateWindowState(this, false);
        visible = false;
        super.onStop();
    }

    /**
     * Restores the title and the location button after leaving a stacked fragment; the location
     * button shows only in current-location mode.
     */
    private void refreshLocationButton() {
        titleLayout.setEnabled(true);
        boolean isCurrent = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

        if (isCurrent) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the lock screen service match the stored KEY_LOCK_SCREEN.
     */
    private void syncLockService() {
        if (preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockService();
        } else {
            stopLockService();
        }
    }

    /**
     * Continues startup after the splash, from showSplashAd or from the splash ad's close:
     * requests a location when online, syncs the lock service, honours an open-settings request
     * and, outside pro builds, schedules the pro prompt.
     */
    private void verifyLocationState() {
        // check weather current location is needed or not
        if (UtilsLib.isNetworkConnect(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                // Here the GPS dialog depends on firstSettingsPending; with GPS on or no pending
                // prompt, the location service starts.
                if (isGpsEnabled() || !firstSettingsPending) {
                    requestLocationUpdate();
                } else {
                    firstSettingsPending = false;
                    preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }

        syncLockService();
        openSettingsIfRequested();
        if (!AppFlags.IS_PRO) {
            scheduleProPrompt();
        }
    }

    /**
     * Starts finishRunnable's polling after 100 ms.
     */
    private void scheduleFinish() {
        handlerMain.postDelayed(finishRunnable, 100);
    }

    /**
     * After 500 ms, unless the prompt has been turned off, increments the stored
     * GET_PRO_APP_VERSION counter and prompts on the third call and at each multiple of 5.
     */
    private void scheduleProPrompt() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {

                    int previousCount = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0);
                    int newCount = previousCount + 1;

                    SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", newCount);

                    if (newCount > 0) {
                        // At 3 the counter jumps to 5: calls 1 and 2 do nothing, call 3 prompts
                        // and stores 5, calls that reach 6 to 9 do nothing, and 10, 15 and so on
                        // prompt.
                        if (newCount == 3 || (newCount % 5) == 0) {
                            if (newCount == 3) {
                                SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
                            }
                            showProVersionDialog();
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * The pro prompt. Either button turns further prompts off; the positive one also opens the pro
     * app's store page.
     */
    private void showProVersionDialog() {
        new MaterialDialog.Builder(getActivityContext())
                .title(R.string.title_pro_version)
                .content(R.string.msg_pro_version)
                .positiveText(R.string.btn_get_pro_version)
                .onPositive(new DisableProPromptListener(this))
                .negativeText(R.string.btn_no_thanks)
                .onNegative(new SkipProPromptListener(this))
                .show();
    }

    /**
     * dismiss progress dialog
     */
    private void dismissProgressDialog() {
        // Closes the progress dialog and forgets it; with none open this does nothing, and errors
        // from dismissing are only logged.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Old hourly weather data is cleared on a later loop pass, after onCreate returns.
     */
    private void clearOldWeatherData() {
        new Handler().postDelayed(() ->
                        ApplicationModules.getInstance().clearOldDataOfHourlyWeather(getActivityContext())
                , 0);
    }

    /**
     * Finishes 150 ms after the exit dialog's yes button.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }

    /**
     * get parsed address of particular location parse the location response
     * json string response to the object of type {@link LocationNetwork}
     */
    private LocationNetwork parseLocationResponse(String response) {
        // Parses the text into a JsonObject, then binds that to LocationNetwork; malformed text is
        // logged and null is returned.
        LocationNetwork locationNetwork = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            locationNetwork = gson.fromJson(jsonObject,
                    new TypeToken<LocationNetwork>() {
                    }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return locationNetwork;
    }

    /**
     * select particular address from address list
     *
     * @param address : formatted address
     */
    private void selectAddress(String address) {
        // Matches the formatted address case-insensitively, and the first match wins; an address
        // at list index i is on page i + 1, since page 0 holds no address (index 0 is page 1). No
        // match leaves the page unchanged.
        try {
            if (pager == null)
                return;
            for (int i = 0; i < addressList.size(); i++) {
                Address entry = addressList.get(i);
                if (entry.getFormatted_address().equalsIgnoreCase(address)) {
                    pager.setCurrentItem(i + 1);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * open progress dialog
     *
     * @param message : message need to show in dialog
     */
    private void showProgressDialog(String message) {
        // Replaces any progress dialog with a new one that neither back nor an outside touch can
        // cancel.
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first call to startTitleMarquee.
     */
    Handler handler;

    /**
     * Shows the title with an end ellipsis, then switches it to a marquee 3 seconds later;
     * removing the pending runnable first restarts the 3-second wait on each new title.
     */
    public void startTitleMarquee() {
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (handler == null)
            handler = new Handler();
        handler.removeCallbacks(marqueeRunnable);
        handler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * Toolbar navigation: pops a stacked fragment if there is one, and otherwise toggles the
     * drawer. The pop is only queued, so the count checked after it still includes the removed
     * entry: two entries give 2 and the back icon stays, one entry gives 1 and the home state
     * returns.
     */
    public void onNavigationClick() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                homeImage.setBackgroundResource(backgroundResource);

                AppUtils.updateWindowState(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setToolbarNavIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    setSearchBackground(false);
                    setToolbarNavIcon(getResources().getDrawable(R.drawable.ic_menu));

                    refreshLocationButton();

                    setTitleText(savedTitle);
                    lockTitleBar(false);

                    optionHomeLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the gift interstitial when it is loaded and hides the gift button; nothing happens
     * offline or with network checks off.
     */
    public void showGiftAd() {
        if (!AppFlags.NETWORK_CHECK_ENABLED) {
            return;
        }

        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }

        if (AdConfig.giftInterstitial != null && AdConfig.giftInterstitial.isLoaded()) {
            AdConfig.giftInterstitial.show();
            giftImage.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the radar screen (result 888) for the current page's address, mapping the page to a
     * list index through getRealPosition.
     */
    public void openRadarActivity() {
        if (pagerAdapter != null) {
            try {
                int position = pagerAdapter.getRealPosition(pager.getCurrentItem());
                Address address = null;

                // An empty list is reloaded from storage first.
                if (addressList != null && addressList.size() == 0) {
                    List<Address> list = ApplicationModules.getAddressList(getActivityContext());
                    addressList.clear();
                    addressList.addAll(list);
                    ensureAdvertisementEntry(addressList);
                }

                address = addressList.get(position);
                // Missing coordinates become latitude 0 and longitude 0, so the extras below can
                // still be read.
                if (address == null || address.getGeometry() == null
                        || address.getGeometry().getLocation() == null) {
                    if (address == null) {
                        address = new Address();
                    }
                    address.setGeometry(new Geometry(new Location(0, 0)));
                }

                String addressTitle = "";
                try {
                    addressTitle = addressList.get(position).getFormatted_address();
                    // The last entry is the advertisement entry, and an advertisement entry is
                    // also redirected when the list has two or more entries; both cases send the
                    // first address instead.
                    if (position == addressList.size() - 1
                            || (address.isAdView() && addressList.size() >= 2)) {
                        address = addressList.get(0);
                        addressTitle = addressList.get(0).getFormatted_address();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent radarIntent = new Intent(getActivityContext(),
                        RadarActivity.class);
                radarIntent.putExtra("ADDRESS_NAME", addressTitle);
                radarIntent.putExtra("ADDRESS_LAT", address.getGeometry().getLocation()
                        .getLat());
                radarIntent.putExtra("ADDRESS_LNG", address.getGeometry().getLocation()
                        .getLng());

                radarIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(radarIntent, 888);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * start the location service, warning first when GPS is on but not in high accuracy mode
     */
    public boolean requestLocationUpdate() {
        // Warns with the low-accuracy dialog when GPS is on but not in high accuracy mode, yet
        // starts the location service in every case and always returns true.
        if (!isLocationModeEnabled() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        LocationService.launchService(MainActivity.this, new Intent(MainActivity.this, LocationService.class));
        return true;
    }

    /**
     * open MyLocationActivity
     */
    public void openMyLocationActivity() {
        // Same launch as the title bar click, without the network check.
        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * With auto change on (the default), the auto icon shows and the current page, if it is a
     * HomeFragment, refreshes its background icon; with it off, the other icon shows and the home
     * image gets the solid blue background. The drawer's toggle is refreshed either way.
     */
    public void updateAutoChangeBg() {
        if (autoChangeBgImage != null) {
            if (preferenceHelper.getBooleanSPR("key_auto_change_bg", this, true)) {
                autoChangeBgImage.setImageResource(R.drawable.ic_auto_change_bg);
                if (pagerAdapter != null && pagerAdapter.getItem(pager.getCurrentItem()) instanceof HomeFragment) {
                    try {
                        HomeFragment fragment = (HomeFragment) pagerAdapter.getItem(pager.getCurrentItem());
                        fragment.updateBackgroundIcon();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                autoChangeBgImage.setImageResource(R.drawable.ic_auto_change_bg_on);
                AppUtils.applyBackgroundColor(this, R.color.blue_background_2, homeImage);
            }
        }
        if (navigationFragment != null) {
            navigationFragment.refreshAutoChangeBgToggle();
        }

    }

    /**
     * Up navigation is handled as a back press before the base handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The base activity's finishOnce is routed to onBack, so it follows the back priority order
     * instead of finishing directly.
     */
    @Override
    public synchronized void finishOnce() {
        onBack();
    }

    /**
     * Acts only with the ongoing notification enabled: schedules NotificationService every half
     * hour and also starts it now.
     */
    public void scheduleNotificationAlarm() {
        // start alarm for background notification update
        if (preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            Intent intent = new Intent(this, NotificationService.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent for this service and
            // request code 0 before creating this one.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The alarm repeats every 1,800,000 ms (30 minutes), fires first at the current time,
            // and uses RTC_WAKEUP so it can wake the device.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                    AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
            startService(new Intent(this, NotificationService.class));
        }
    }

    public void exitApp() {
        showExitDialog();
    }

    /**
     * The flag comes from the launch intent's OPEN_APP_SETTINGS extra; 200 ms later
     * onNavigationClick opens the drawer, or pops a fragment if one is stacked.
     */
    public void openSettingsIfRequested() {
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }
        new Handler().postDelayed(() -> {
            if (openSettingsRequested) {
                onNavigationClick();
            }
        }, 200);
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public TextView getLockTextView() {
        return lockTextView;
    }

    public ViewPager getPager() {
        return pager;
    }

    /**
     * Opens the Wi-Fi settings for result 115 only while no network is connected, and returns
     * whether it opened them.
     */
    public boolean openWifiSettingsIfOffline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, 115);
            return true;
        }
        return false;
    }

    /**
     * From KitKat on, true only in high accuracy mode, and a missing setting counts as off; before
     * KitKat, true when any location provider is allowed.
     */
    public boolean isLocationModeEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String locationProviders = Settings.Secure.getString(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Asks the LocationManager whether the GPS provider is enabled and logs the answer.
     */
    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + gpsEnabled);
        return gpsEnabled;
    }

    /**
     * Loads the open-app interstitial from the given id; skipped when network checks are off, when
     * offline, or when canShowAdsOPA refuses. Each failure moves to the next id: retry 0 fails,
     * the count becomes 1 and retry 1 loads; that fails, the count becomes 2 and retry 2 loads; a
     * third failure nulls the ad and resets the count.
     */
    private void loadOpenAppAd(String adsId) {
        if (!AppFlags.NETWORK_CHECK_ENABLED) {
            return;
        }

        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }

        if (!PreferenceHelper.canShowAdsOPA(getActivityContext())) {
            DebugLog.loge("RETURN when previous show OPA less than 10 minutes");
            return;
        }
        openAppAd = AdHelper.createInterstitial(getActivityContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: " + openAppRetryCount + "\n---");
                if (openAppRetryCount < 2) {
                    openAppRetryCount++;
                    if (openAppRetryCount == 1) {
                        loadOpenAppAd(getString(R.string.interstitial_open_app_retry_1));
                    } else if (openAppRetryCount == 2) {
                        loadOpenAppAd(getString(R.string.interstitial_open_app_retry_2));
                    }
                } else {
                    openAppAd = null;
                    openAppRetryCount = 0;
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // The show time is saved for canShowAdsOPA's next check.
                PreferenceHelper.saveTimeShowAdsOPA(getActivityContext(), System.currentTimeMillis());
                if (openAppAdPending) {
                    openAppAdPending = false;
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Only the splash path sets splashAdPending, and closing that showing resumes
                // startup. Closing any other showing does nothing here.
                if (splashAdPending) {
                    splashAdPending = false;
                    loadingLayout.setVisibility(View.GONE);
                    verifyLocationState();
                }
            }
        });
    }

    /**
     * Page banner load with the same three-id retry chain as the other slots. A failure hides the
     * banner and, before a retry, detaches it from its parent, since createMediumBanner then
     * replaces AdConfig.pageBanner.
     */
    private void loadBannerAd(String adId) {
        if (!AppFlags.NETWORK_CHECK_ENABLED) {
            return;
        }

        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }
        AdConfig.pageBanner = AdHelper.createMediumBanner(getActivityContext(), adId, new AdListener() {

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                if (AdConfig.pageBanner != null) {
                    AdConfig.pageBanner.setVisibility(View.GONE);
                }
                DebugLog.loge("\n---\nadsId: " + adId + "\ntryToReloadBannerAdsPage: " + bannerPageRetryCount + "\n---");

                if (bannerPageRetryCount < 2) {
                    if (AdConfig.pageBanner != null) {
                        if (AdConfig.pageBanner.getParent() != null) {
                            ((ViewGroup) AdConfig.pageBanner.getParent()).removeView(AdConfig.pageBanner);
                        }
                    }

                    bannerPageRetryCount++;
                    if (bannerPageRetryCount == 1) {
                        loadBannerAd(getString(R.string.banner_medium_ad_page_retry_1));
                    } else if (bannerPageRetryCount == 2) {
                        loadBannerAd(getString(R.string.banner_medium_ad_page_retry_2));
                    }
                } else {
                    bannerPageRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerPageRetryCount = 0;
                if (AdConfig.pageBanner != null) {
                    AdConfig.pageBanner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Retry step of the gift interstitial, from 0 to 2.
     */
    int giftRetryCount;

    /**
     * Gift interstitial load; the gift button stays hidden until onAdLoaded and after the third
     * failure. The show time saved in onAdOpened is what canShowAdsGift checks.
     */
    private void loadGiftAd(String adId) {
        // change state of gift ad button
        giftImage.setVisibility(View.GONE);

        if (!AppFlags.NETWORK_CHECK_ENABLED) {
            return;
        }

        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }

        if (!PreferenceHelper.canShowAdsGift(getActivityContext())) {
            DebugLog.loge("RETURN when previous show Gift less than 2 minutes");
            return;
        }
        AdConfig.giftInterstitial = AdHelper.createInterstitial(getActivityContext(), adId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                DebugLog.loge("\n---\nadsId: " + adId + "\ntryToReloadInterstitialGift: " + giftRetryCount + "\n---");

                if (giftRetryCount < 2) {
                    giftRetryCount++;
                    if (giftRetryCount == 1) {
                        loadGiftAd(getString(R.string.interstitial_gift_retry1));
                    } else if (giftRetryCount == 2) {
                        loadGiftAd(getString(R.string.interstitial_gift_retry2));
                    }
                } else {
                    AdConfig.giftInterstitial = null;
                    giftRetryCount = 0;
                    giftImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                giftImage.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                PreferenceHelper.saveTimeShowAdsGift(getActivityContext(), System.currentTimeMillis());
            }
        });

    }

    /**
     * Banner for the exit dialog, attached by showExitDialog, with the same hide, detach and
     * three-id retry as the page banner.
     */
    private void loadDialogBanner(String adId) {
        if (!AppFlags.NETWORK_CHECK_ENABLED) {
            return;
        }

        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }
        AdConfig.dialogBanner = AdHelper.createMediumBanner(getActivityContext(), adId, new AdListener() {

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                if (AdConfig.dialogBanner != null) {
                    AdConfig.dialogBanner.setVisibility(View.GONE);
                }
                DebugLog.loge("\n---\nadsId: " + adId + "\ntryToReloadBannerDialogQuitApp: " + bannerDialogRetryCount + "\n---");

                if (bannerDialogRetryCount < 2) {
                    if (AdConfig.dialogBanner != null) {
                        if (AdConfig.dialogBanner.getParent() != null) {
                            ((ViewGroup) AdConfig.dialogBanner.getParent()).removeView(AdConfig.dialogBanner);
                        }
                    }
                    // if loaded success set bannerDialogRetryCount = 0;
                    bannerDialogRetryCount++;
                    if (bannerDialogRetryCount == 1) {
                        loadDialogBanner(getString(R.string.banner_medium_ad_dialog_retry_1));
                    } else if (bannerDialogRetryCount == 2) {
                        loadDialogBanner(getString(R.string.banner_medium_ad_dialog_retry_2));
                    }
                } else {
                    bannerDialogRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerDialogRetryCount = 0;
                if (AdConfig.dialogBanner != null) {
                    AdConfig.dialogBanner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Retry steps of the dialog and main banners, from 0 to 2, reset on success or after the third
     * failure.
     */
    private int bannerDialogRetryCount = 0;
    private int bannerRetryCount = 0;

    /**
     * Main banner load; unlike the other slots, it does not check the network itself. A successful
     * load also calls refreshFragments.
     */
    private void loadMainBanner(String admobId) {
        if (!AppFlags.NETWORK_CHECK_ENABLED) {
            return;
        }
        AdConfig.mainBanner = AdHelper.createBanner(getActivityContext(), admobId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdConfig.mainBanner != null) {
                    AdConfig.mainBanner.setVisibility(View.GONE);
                }
                DebugLog.loge("\n---\nadsId: " + admobId + "\ntryToReloadBannerAds: " + bannerRetryCount + "\n---");

                if (bannerRetryCount < 2) {
                    if (AdConfig.mainBanner != null) {
                        if (AdConfig.mainBanner.getParent() != null) {
                            ((ViewGroup) AdConfig.mainBanner.getParent()).removeView(AdConfig.mainBanner);
                        }
                    }
                    bannerRetryCount++;
                    if (bannerRetryCount == 1) {
                        loadMainBanner(getString(R.string.banner_id_main_retry_1));
                    } else if (bannerRetryCount == 2) {
                        loadMainBanner(getString(R.string.banner_id_main_retry_2));
                    }
                } else {
                    bannerRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerRetryCount = 0;
                if (AdConfig.mainBanner != null) {
                    AdConfig.mainBanner.setVisibility(View.VISIBLE);
                }
                refreshFragments();
            }
        });
    }

    /**
     * The text is kept as savedTitle, so returning from a stacked fragment restores it.
     */
    public void setTitleText(String text) {
        titleView.setText(text);
        startTitleMarquee();
        savedTitle = text;
    }

    /**
     * request location from ip
     */
    private void requestLocationByIp(boolean openProgress) {
        // Ignored while a lookup is already running and when offline; the progress dialog shows
        // only when requested and online.
        if (ipLocator.isLoading()) {
            return;
        }
        if (UtilsLib.isNetworkConnect(MainActivity.this)) {
            DebugLog.loge("requestLocationIP");
            if (openProgress)
                showProgressDialog(getString(R.string.alert_detecting_data));
            ipLocator.detectLocation(getActivityContext());
        }
    }

    /**
     * Turns clicks on the title and location areas on or off together; lockTitleBar does the same
     * with the argument inverted.
     */
    public void setTitleBarClickable(boolean enabled) {
        locationLayout.setClickable(enabled);
        titleLayout.setClickable(enabled);
    }

    /**
     * Records and shows the resource only while auto change is on; otherwise the blue background
     * is applied and the resource is not recorded.
     */
    public void setBackgroundImage(int resourceId) {
        if (preferenceHelper.getBooleanSPR("key_auto_change_bg", this, true)) {
            backgroundResource = resourceId;
            homeImage.setImageResource(resourceId);
        } else {
            AppUtils.applyBackgroundColor(this, R.color.blue_background_2, homeImage);
        }
    }

    /**
     * Drawer item 0 opens the address list (result 110) when online; item 1 jumps to the first
     * address page; any other item does nothing.
     */
    @Override
    public void onDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (UtilsLib.isNetworkConnect(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkErrorDialog();
                }
                break;
            case 1:

                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * set lock screen listener so if ui change listener fire
     */
    public void setLockStateListener(LockScreenChangeListener listener) {
        this.lockStateListener = listener;
    }

    /**
     * update address list
     */
    public void updateAddresses(ArrayList<Address> list) {
        // The advertisement entry is ensured on the passed list itself, then its contents replace
        // addressList, the pager is rebuilt and a widget address is selected; a null list changes
        // nothing.
        ensureAdvertisementEntry(list);
        if (list != null) {
            addressList.clear();
            addressList.addAll(list);
            setupPager();
            if (hasWidget) {
                selectAddress(widgetLocation);
            }
        }
    }

    /**
     * method for locking title bar
     */
    public void lockTitleBar(boolean lock) {
        // True blocks clicks on the title and location areas while a fragment screen is shown;
        // false allows them again.
        if (lock) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    /**
     * apply background image resource
     *
     * @param backgroundResource : resource to be set
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void applyBackgroundResource(int backgroundResource) {
        // The resource is always recorded. With auto change on, it is applied to the home image
        // and the pager, options and location button are hidden; with it off, only the blue
        // background is applied.
        this.backgroundResource = backgroundResource;
        if (preferenceHelper.getBooleanSPR("key_auto_change_bg", this, true)) {

            homeImage.setBackgroundResource(backgroundResource);

            locationImage.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            optionHomeLayout.setVisibility(View.GONE);
        } else {
            AppUtils.applyBackgroundColor(this, R.color.blue_background_2, homeImage);

        }
    }

    /**
     * Moves the advertisement entry to the end of the list, adding one if
     * the list has none.
     *
     * @param addressList : address list
     */
    private void ensureAdvertisementEntry(ArrayList<Address> addressList) {
        // Removes the first advertisement entry found and appends it, or appends a new one when
        // there is none: [ad, A, B] becomes [A, B, ad], and [A, B] becomes [A, B, ad]. Repeated
        // calls therefore leave the number of advertisement entries unchanged after the first
        // call. Errors are logged.
        try {
            if (addressList == null) {
                addressList = new ArrayList<>();
            }
            Address adEntry = null;
            for (int i = 0; i < addressList.size(); i++) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    addressList.remove(i);
                    adEntry = address;
                    break;
                }
            }
            if (adEntry != null) {
                addressList.add(adEntry);
            } else {
                addressList.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * set Nav Icon for toolbar
     *
     * @param drawable : icon img
     */
    public void setToolbarNavIcon(Drawable drawable) {
        this.toolbar.setNavigationIcon(drawable);
    }

    /**
     * Search mode shows the search background; otherwise the recorded background shows, or bg1
     * while none is recorded (0).
     */
    public void setSearchBackground(boolean isSearch) {
        if (!isSearch) {
            if (backgroundResource != 0) {
                homeImage.setBackgroundResource(backgroundResource);
            } else {
                homeImage.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Handles only a failed CURRENT_LOCATION_IP request while the activity is alive: closes the
     * progress dialog and, when no current address with coordinates is stored under
     * KEY_OBJECT_ADDRESS, rebuilds the pages from the Preference list and toasts the error.
     */
    @Override
    public void onRequestError(RequestType requestTypeEnum, int code,
                               String error) {
        super.onRequestError(requestTypeEnum, code, error);
        if (requestTypeEnum
                .equals(RequestType.CURRENT_LOCATION_IP)
                && activityAlive) {
            dismissProgressDialog();
            // in case the ip location error
            // fall back to the saved addresses when no current location is stored
            Type type = new TypeToken<Address>() {
            }.getType();
            Address currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    type, getActivityContext());

            if (currentAddress == null
                    || currentAddress.getGeometry() == null) {
                loadAddressesFromPreference();
                UtilsLib.showToast(this, error);
            }
        }
    }

    /**
     * Asks for the overlay permission for weather news. It returns early when news is off, the
     * permission is held or the prompt is already up; when restrict is true and the prompt was
     * cancelled twice, news is turned off instead. Cancel counts a refusal, and grant requests the
     * permission.
     */
    public void showNewsPermissionDialog(boolean restrict) {
        if (!WeatherNewsHelper.isNewsEnabled(getActivityContext())) {
            return;
        }
        if (RuntimePermissions.checkOverlayPermission(this)) {
            return;
        }

        if (activeDialog != null && activeDialog.isShowing()) {
            return;
        }
        if (isOverlayDenyLimitReached() && restrict) {
            WeatherNewsHelper.setNewsEnabled(getActivityContext(), false);
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivityContext());
        builder.title(R.string.lbl_today_weather_news);
        builder.content(R.string.lbl_description_today_weather_news_permission);
        builder.negativeText(R.string.button_cancel);
        builder.onNegative((dialog, which) -> {
            incrementOverlayDenyCount();
        });
        builder.positiveText(R.string.lbl_grant);
        builder.onPositive((dialog, which) -> {
            RuntimePermissions.requestOverlayPermission(MainActivity.this);
        });
        activeDialog = builder.build();
        activeDialog.show();
    }

    @Override
    public void onRequestResponse(RequestType requestTypeEnum, String response,
                                  String url) {
        super.onRequestResponse(requestTypeEnum, response, url);
        try {
            if (requestTypeEnum
                    .equals(RequestType.CURRENT_LOCATION_IP)
                    && activityAlive) {
                // A CURRENT_LOCATION_IP response counts only when it contains "country_code";
                // anything else is ignored, and any exception below is swallowed.
                if (response.contains("country_code")) {
                    locationImage.setVisibility(View.VISIBLE);
                    // Stores the looked-up place as the current address, named "City,Country" with
                    // its coordinates, under KEY_OBJECT_ADDRESS. If parsing failed, the address
                    // keeps its old name or gets the current-location label, and is saved without
                    // new coordinates.
                    LocationNetwork locationNetwork = parseLocationResponse(response);
                    // convert locationNetwork to a valued and save it in database
                    Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
                    if (currentAddress == null) {
                        currentAddress = new Address();
                    }
                    try {
                        currentAddress.setFormatted_address(locationNetwork.getCity()
                                + "," + locationNetwork.getCountry());
                        currentAddress.setGeometry(
                                new Geometry(new Location(locationNetwork.getLatitude(),
                                        locationNetwork.getLongitude())));

                        PreferenceHelper.saveObjectSPR(currentAddress,
                                "KEY_OBJECT_ADDRESS", getActivityContext());

                    } catch (Exception ex) {
                        if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                            currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                        }
                        PreferenceHelper.saveObjectSPR(currentAddress,
                                "KEY_OBJECT_ADDRESS", getActivityContext());
                    }

                    // Marks the current weather for update, then refreshes the pages in the same
                    // steps as addressReceiver, selects the widget's address and loads local
                    // cities for the country.
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(getActivityContext(), ApplicationModules.IS_NEED_UPDATE_CURRENT);
                    // update address
                    List<Address> list = ApplicationModules.getAddressList(getActivityContext());
                    addressList.clear();
                    addressList.addAll(list);
                    ensureAdvertisementEntry(addressList);
                    dismissProgressDialog();
                    if (pagerAdapter == null) {
                        setupPager();
                    } else {
                        pagerAdapter.resetFragments();
                    }
                    if (pager != null && addressList.size() >= 2 && (locationRequested || pager.getCurrentItem() == 0)) {
                        this.locationRequested = false;
                        pager.setCurrentItem(1);
                    }
                    if (pager.getCurrentItem() == 1) {
                        pagerAdapter.updateFragmentInfo(1);
                    } else {
                        pagerAdapter.setPageInfo(pager.getCurrentItem());
                    }
                    if (hasWidget) {
                        selectAddress(widgetLocation);
                    }
                    // Load local cities;
                    PlaceStore.ensureLocalCities(this, locationNetwork.getCountry());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the content of fragment_container, optionally adding to the back stack that onBack
     * and onNavigationClick pop; failures are swallowed.
     */
    public void replaceFragment(androidx.fragment.app.Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * True once the launch counter stored by the rate dialog library exceeds numOfLaunch: with 2,
     * a count of 3 gives true and a count of 2 gives false.
     */
    public static boolean shouldShowRateDialog(Context context, int numOfLaunch) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(RateDialogActivity.PREFS_NAME, Context.MODE_PRIVATE);
        int counter = prefs.getInt(RateDialogActivity.KEY_LAUNCH_COUNT, 0);
        if (counter <= numOfLaunch) {
            return false;
        }
        return true;
    }

    /**
     * Only the lock icon changes; source is not used here.
     */
    @Override
    public void setLockIcon(boolean locked, String source) {
        if (locked) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }
}
