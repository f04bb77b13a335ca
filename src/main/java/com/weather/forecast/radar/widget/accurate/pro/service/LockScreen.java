/*
 * Runs a full-screen weather lock screen as a Service that draws its layout over other apps
 * through WindowManager. onCreate inflates the layout. Only when checkOverlayPermission has added
 * the windows does it wire the views, show the forecast saved under KEY_ADD_DATABASE_WEATHER and
 * request a fresh one for the first saved address. The reply arrives in onRequestResponse, which
 * stamps it, saves it under a "lat,lng" key and passes it to showWeather, which feeds a
 * LockScreenAdapter on a ViewPager. Swiping the SwipeLayout fully open, or a button routed through
 * onActionClick, stops the service, and onDestroy takes the windows down.
 */
package com.weather.forecast.radar.widget.accurate.pro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.MainActivity;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.adapters.LockScreenAdapter;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.BaseApplication;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestCallback;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.network.WeatherFetcher;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.WidgetBackgrounds;
import com.weather.forecast.radar.widget.accurate.pro.util.JsonParser;
import com.weather.forecast.radar.widget.accurate.pro.util.FeatureChecker;
import com.weather.forecast.radar.widget.accurate.pro.util.StoreLinks;
import com.weather.forecast.radar.widget.accurate.pro.weather.CirclePageIndicatorLockScreen;
import com.weather.forecast.radar.widget.accurate.pro.weather.ClickActionHandler;
import com.weather.forecast.radar.widget.accurate.pro.weather.UnlockCallback;
import com.weather.forecast.radar.widget.accurate.pro.weather.kenburnsview.KenBurnsView;

import java.util.List;

/**
 * Acts as its own listener for Volley errors, weather request replies, adapter clicks and unlock
 * requests, so the adapter and the fetcher it creates call straight back into it.
 */
@SuppressWarnings("deprecation")
public class LockScreen extends Service implements Response.ErrorListener, RequestCallback, ClickActionHandler, LockScreenAdapter.ScreenCallback, UnlockCallback {

    private Context context;
    private SwipeLayout swipeLayout;
    private ViewPager viewPager;
    private KenBurnsView backgroundView;
    private CirclePageIndicatorLockScreen pageIndicator;
    /**
     * Created once by showWeather and reused afterwards; it stays null when the overlay permission
     * is missing, which the try block in onDestroy tolerates.
     */
    private LockScreenAdapter pagerAdapter;
    private FeatureChecker iconHelper;
    /**
     * Empty view added as a zero-size overlay window next to rootView; onDestroy removes it
     * together with rootView.
     */
    private View overlayView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts as an empty Address and is replaced by the first saved address in refreshLocation;
     * onRequestResponse reads its location to build the save key.
     */
    private Address address = new Address();
    /**
     * Last forecast shown: loaded from preferences in onCreate, then replaced by each parsed
     * LOCK_WEATHER reply.
     */
    private WeatherEntity weather;
    private PreferenceHelper preferences = new PreferenceHelper();
    private WindowManager windowManager;
    /**
     * Inflated lock screen layout; every view field is looked up inside it, and it is added as a
     * full-screen window.
     */
    private View rootView;

    /**
     * Ties the unlock direction to the pager page: page 0 unlocks with a left-edge drag, page 1
     * with a right-edge drag, and any other page keeps the previous setting.
     */
    private void updateSwipeForPage() {
        if (viewPager.getCurrentItem() == 0) {
            setLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            setRightSwipe();
        }
    }

    /**
     * Must run after rootView is inflated and before showWeather, since showWeather and the swipe
     * setters dereference these fields.
     */
    private void initViews() {
        swipeLayout = rootView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = rootView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = rootView.findViewById(R.id.indicator_lock);

        // Indicator radius is 5 dp converted to pixels; at density 2.0 that is 10 px.
        float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(5 * density);

        // With the pull gesture disabled, refreshes start from the direct call to refreshLocation
        // in onCreate.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                refreshLocation();
            }
        });

        // Consumes every touch on the indicator, so tapping the dots does not reach the views
        // underneath.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Page 0 is shown first, so the left-edge drag is the starting unlock mode.
        setLeftSwipe();
    }

    /**
     * Shows the spinner, then takes the first stored address if the list has one; otherwise the
     * current address is kept.
     */
    private void refreshLocation() {
        refreshLayout.setRefreshing(true);

        List<Address> listAddress = ApplicationModules.getAddressList(context);
        if (listAddress != null && !listAddress.isEmpty()) {
            address = listAddress.get(0);
        }

        // Nothing happens unless the address has a location. Online, the address's weather is
        // asked for (LOCK_WEATHER); offline, a toast is shown.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            boolean isOnline = UtilsLib.isNetworkConnect(this);
            if (!isOnline) {
                Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            } else {
                // This service is the callback, and onRequestResponse acts only on replies tagged
                // LOCK_WEATHER.
                new WeatherFetcher(RequestType.LOCK_WEATHER, this).fetchWeather15Min(lat, lng, 0L);
            }
        }
    }

    /**
     * Registers the left-edge drag on the img_background child in PullOut mode and enables only
     * that edge; setRightSwipe mirrors it, so the enable flags decide which registered edge
     * responds.
     */
    private void setLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    private void setRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Adds two windows: a 0x0, non-focusable TYPE_SYSTEM_OVERLAY holding overlayView, then
     * rootView as a full-screen TYPE_SYSTEM_ALERT window. Both need the draw-over-apps permission,
     * so it is called only from checkOverlayPermission once that is granted or the platform
     * predates API 23.
     */
    public void addOverlayViews() {
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams( 0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(overlayView, localLayoutParams);

        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        windowManager.addView(rootView, mParams);
    }

    /**
     * context is set first because FeatureChecker and the inflater use it, and rootView must exist
     * before checkOverlayPermission, which adds it to the window manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        iconHelper = new FeatureChecker(context);
        overlayView = new View(this);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.activity_lock_screen, null);

        // When the permission is missing, the settings screen has already been opened, and the
        // service stops without building its views.
        if (checkOverlayPermission()) {
            initViews();
            // The cached forecast is shown at once. It is null on a first run, and then
            // showWeather builds an adapter with no data.
            weather = (WeatherEntity)PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>(){}.getType(), context);
            showWeather(weather);

            // A fresh forecast is requested next, and its reply replaces the cached one through
            // showWeather.
            refreshLocation();

            // Hides the system bars: STATUS_BAR_HIDDEN on API 11 to 13, and from API 14 the flag
            // set that hides navigation and lays the view out full screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Runs both when the system destroys the service and when the click handlers call it after
     * stopSelf. Each removal therefore sits in a try block: removing a view that is not attached
     * throws, and pagerAdapter is null when onCreate stopped before showWeather.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (rootView != null && windowManager != null) {
                windowManager.removeView(rootView);
                windowManager.removeView(overlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            pagerAdapter.unregisterTimeReceiver();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Volley failure path: only the spinner is hidden, and the displayed forecast stays as it is.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Dispatches taps from the adapter's views by id. Every handled id except tvDoneLock closes
     * the lock screen unconditionally, and hasInteracted is not read.
     */
    @Override
    public void onActionClick(View view, boolean hasInteracted) {
        switch (view.getId()) {
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;

            case R.id.tvDoneLock: {
                // Done closes the lock screen only when KEY_LOCK_SCREEN is off, and then
                // broadcasts the unlock action.
                if(!preferences.getBooleanSPR("KEY_LOCK_SCREEN", context)){
                    stopSelf();
                    onDestroy();
                    Intent intent = new Intent("com.weather.forecast.radar.widget.accurate.pro.unlock");
                    sendBroadcast(intent);
                }
            }
            break;

            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                // The store page and the share sheet are opened after the overlay has been torn
                // down, so the overlay no longer covers them.
                StoreLinks.openAppPage(context);
                break;

            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                StoreLinks.shareApp(context);
                break;

            case R.id.iv_camera_lock:
                // If the named package is not running, it is launched fresh. If it is running but
                // BaseApplication.isActive() is false, MainActivity is finished and started again
                // in a cleared task. Otherwise nothing is started, and in every case the lock
                // screen closes.
                if (!AppUtils.isAppRunning(context, "com.weather.forecast.radar.widget.accurate.pro")) {
                    Intent launcherIntent = getPackageManager().getLaunchIntentForPackage("com.weather.forecast.radar.widget.accurate.pro");
                    if (launcherIntent != null) {
                        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launcherIntent);
                    }
                }else {
                    if (!BaseApplication.isActive()) {
                        MainActivity.getInstance().finish();
                        Intent cameraIntent = new Intent(LockScreen.this, MainActivity.class);
                        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(cameraIntent);
                    }
                }
                stopSelf();
                onDestroy();
                break;
        }
    }

    /**
     * Shared close path for the swipe-open listener and UnlockCallback callers.
     */
    @Override
    public void closeLockScreen() {
        stopSelf();
        onDestroy();
    }

    /**
     * Returns true after adding the overlay windows, or false after sending the user to this
     * package's overlay settings. Below API 23 the permission is granted at install, so the
     * windows are added directly.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // NEW_TASK is required because a Service has no activity task to start into.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return false;
            }else {
                addOverlayViews();
            }
        }else {
            addOverlayViews();
        }

        return true;
    }

    /**
     * Ignores any reply that is not tagged LOCK_WEATHER.
     */
    @Override
    public void onRequestResponse(RequestType requestType, String response, String cityName) {
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            // A body that fails to parse gives null; then nothing is saved or shown, and only the
            // spinner is cleared.
            weather = JsonParser.fromJson(response, WeatherEntity.class);
            if (weather != null) {
                // The timestamp and address text are set before saving, so the stored entity
                // carries them.
                weather.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    try {
                        // The key joins the coordinates with a comma, e.g. lat 21.03 and lng
                        // 105.85 give "21.03,105.85", the format NotificationService uses for its
                        // cache key. A missing geometry throws here and is caught, which skips the
                        // save but still shows the forecast.
                        final String saveKey = address.getGeometry().getLocation().getLat()
                                + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(
                                LockScreen.this, saveKey, weather);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showWeather(weather);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRequestError(RequestType requestType, int code, String errorMessage) {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Builds the adapter on the first call, from the forecast or from nulls, and on every call
     * pushes the forecast into it through updatePages, so later calls only refresh the pages.
     */
    private void showWeather(WeatherEntity weather) {
        if (weather != null) {
            // The background picture is chosen from the icon code of the current conditions.
            backgroundView.setImageResource(WidgetBackgrounds.getWidgetBackground(weather.getCurrently().getIcon()));
            String cityName = weather.getAddressFormatted();
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenAdapter(this, weather, cityName, this,
                        LockScreen.this, this, iconHelper, viewPager);

                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }

        } else {
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenAdapter(this, null, null, this,
                        LockScreen.this, this, iconHelper, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        pagerAdapter.updatePages(weather, weather != null ? weather.getAddressFormatted() : null);
        // Page changes switch the unlock drag direction through updateSwipeForPage.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateSwipeForPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // The pager fades as the panel is dragged: an offset of 0 gives alpha 1.0, 150 px
                // gives 0.5 and 300 px gives 0.
                viewPager.setAlpha(((300 - Math.abs(leftOffset)) / 300f));
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe unlocks.
                closeLockScreen();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // A drag that snaps back restores full opacity.
                viewPager.setAlpha(1.0f);
            }
        });
    }

    /**
     * Stops the pager and its parent views from intercepting the current gesture, so the child
     * view that asked keeps it.
     */
    @Override
    public void disallowPagerIntercept() {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }
}
