/*
 * Drives the app's navigation drawer. It builds the drawer panel and routes taps on its rows to
 * the host MainActivity through NavigationDrawerCallbacks. Its settings toggles become stored
 * preferences, AlarmManager jobs, the lock screen service and widget refreshes. initViews loads
 * each toggle either from string preferences or from a saved Settings object, then attaches
 * listeners that persist changes. onResume, the unlock broadcast receiver and the host's change
 * callbacks push stored values back into the toggles, raising suppressToggleEvents so the lock
 * screen listener ignores those changes. setUp must run with the activity's DrawerLayout before
 * any options item is handled, since the static drawerToggle it creates consumes menu items.
 */
package com.weather.forecast.radar.widget.accurate.pro.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanel.lib.FeedbackMailer;
import com.google.gson.reflect.TypeToken;
import com.utility.RuntimePermissions;
import com.weather.forecast.radar.widget.accurate.pro.AppFlags;
import com.weather.forecast.radar.widget.accurate.pro.MainActivity;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.activities.NotificationSetting;
import com.weather.forecast.radar.widget.accurate.pro.activities.SettingActivity;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.Settings;
import com.weather.forecast.radar.widget.accurate.pro.news.WeatherNewsHelper;
import com.weather.forecast.radar.widget.accurate.pro.service.AlarmService;
import com.weather.forecast.radar.widget.accurate.pro.service.NotificationService;
import com.weather.forecast.radar.widget.accurate.pro.service.ServiceLockScreen;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.FeatureChecker;
import com.weather.forecast.radar.widget.accurate.pro.util.PermissionHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.StoreLinks;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig;
import com.weather.forecast.radar.widget.accurate.pro.weather.LockScreenChangeListener;
import com.weather.forecast.radar.widget.accurate.pro.widgets.KWidgetProvider;
import com.weather.forecast.radar.widget.accurate.pro.widgets.NewWidgetProviderTrans;
import com.weather.forecast.radar.widget.accurate.pro.widgets.WidgetProvider;
import com.weather.forecast.radar.widget.accurate.pro.widgets.WidgetProviderTrans;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, LockScreenChangeListener {

    /**
     * Implemented by the host activity: onAttach casts the activity to it, and selectItem reports
     * the chosen position, 0 for the location row and 1 for home as onClick uses them.
     */
    public interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int position);
    }

    /**
     * Static so closeDrawer and selectItem can reach the drawer stored by setUp; both check for
     * null, so taps before setUp only skip closing the drawer.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    /**
     * Created in setUp and read by onOptionsItemSelected, which relies on setUp having already
     * run.
     */
    private static ActionBarDrawerToggle drawerToggle;
    private FeatureChecker notificationHelper;
    /**
     * Set through setLockListener; the off dialog and the lock toggle listener call it to update
     * the lock icon, so it has to be set before the user touches the lock screen toggle.
     */
    private LockScreenChangeListener lockListener;
    /**
     * Mirrors the "navigation_drawer_learned" default preference; the first drawer opening sets
     * both to true.
     */
    private boolean drawerLearned;
    private View rootView;
    private LinearLayout dailyWeatherNewsLayout, notificationLayout, unitSettingsLayout;
    private ToggleButton temperatureToggle, distanceToggle, timeFormatToggle, lockScreenToggle,
            dailyNotificationToggle, ongoingNotificationToggle,dailyWeatherNewsToggle, autoChangeBgToggle;
    private TextView weatherNewsText, changeBgText;
    private NavigationDrawerCallbacks callbacks;
    private MainActivity hostActivity;
    /**
     * Starts at home (1); selectItem updates it, and onSaveInstanceState and onCreate carry it
     * across recreation.
     */
    private int selectedPosition = 1;
    // Makes the lock screen toggle listener skip one change that was made from code
    private boolean suppressToggleEvents = false;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Turns automatic background off: stores false, reads it back with default true so the toggle
     * matches what was stored, and asks the host to apply it. When called from the toggle's own
     * listener the toggle is already unchecked, so setChecked here changes nothing and fires no
     * further callback.
     */
    private void resetAutoChangeBg() {
        preferenceHelper.saveBooleanSPR("key_auto_change_bg", false, getActivity());
        autoChangeBgToggle.setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));
        ((MainActivity) getActivity()).updateAutoChangeBg();
    }

    /**
     * Shown when the user unchecks the lock screen toggle, and it cannot be dismissed without a
     * choice. Turning off stops the service, stores false and updates the icon. Keeping re-checks
     * the toggle with suppressToggleEvents raised, so the listener consumes the flag instead of
     * starting the service again.
     */
    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockListener.setLockIcon(false, "LOCK_SETTINGS");
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                suppressToggleEvents = true;
                lockScreenToggle.setChecked(true);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Runs when the unlock broadcast registered in onCreate arrives, reloading the lock screen and
     * daily notification toggles from storage. The flag is raised so the lock listener ignores the
     * change. It is lowered afterwards in case the lock toggle already held that value and no
     * callback consumed it.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            suppressToggleEvents = true;
            lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            suppressToggleEvents = false;
        }
    };

    /**
     * Cancels first so re-enabling never leaves older alarms behind, then sets three daily alarms
     * at 6, 12 and 18 h that share one offset. randMinute is 0 to 4 and randSec 0 to 58, so with 2
     * and 30 they fire at 06:08:30, 12:08:30 and 18:08:30.
     */
    private void scheduleDailyAlarms() {
        cancelDailyAlarms();
        // Spreads the alarms over a random minute and second after each hour
        int randMinute = new Random().nextInt(5);
        int randSec = new Random().nextInt(59);
        scheduleAlarm(111, 6, 6 + randMinute, randSec);
        scheduleAlarm(112, 12, 6 + randMinute, randSec);
        scheduleAlarm(113, 18, 6 + randMinute, randSec);
    }

    /**
     * Request codes 111 to 113 must match those passed to scheduleAlarm. PendingIntent matching
     * ignores extras, so this plain intent still finds the alarms that carry HOUR_OF_DAY.
     */
    private void cancelDailyAlarms() {
        Intent alarmIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(PendingIntent.getService(getActivity(), 111, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(getActivity(), 112, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(getActivity(), 113, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * The service is started before the phone state permission is checked, so it runs whether or
     * not that permission is later granted.
     */
    private void startLockScreenService() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * Uses request code 0 and FLAG_CANCEL_CURRENT, so calling this again replaces the earlier
     * PendingIntent and alarm rather than adding a second schedule. The service is also started
     * directly, besides the alarm.
     */
    private void scheduleOngoingNotification() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        intent.putExtra("pos", "5");
        PendingIntent pIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Repeats every 30 minutes, first firing now.
        am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * Must build the same service intent and request code 0 as scheduleOngoingNotification for the
     * alarm to be found; it then also removes notification id 1122.
     */
    private void cancelOngoingNotification() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        NotificationManagerCompat.from(getContext()).cancel(1122);
    }

    /**
     * Asks the collection view with id adapter_view_flipper in every placed widget of the four
     * providers to reload its data; the time format listener calls it after a change.
     */
    private void refreshWidgets() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getContext());
        widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(new ComponentName(getContext(), WidgetProvider.class)), R.id.adapter_view_flipper);
        widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(new ComponentName(getContext(), NewWidgetProviderTrans.class)), R.id.adapter_view_flipper);
        widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(new ComponentName(getContext(), KWidgetProvider.class)), R.id.adapter_view_flipper);
        widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(new ComponentName(getContext(), WidgetProviderTrans.class)), R.id.adapter_view_flipper);
    }

    /**
     * Fails fast with a ClassCastException when the host activity does not implement
     * NavigationDrawerCallbacks.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * Dispatches taps on the rows registered in initViews. Most rows close the drawer first; ids
     * without a case, such as llNavigation, do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreApp:
                closeDrawer();
                StoreLinks.openDeveloperPage(getContext());
                break;
            case R.id.llRemoveAds:
                closeDrawer();
                removeAds();
                break;
            case R.id.llReportProblem:
                closeDrawer();
                String rEmail = AdConfig.feedbackEmail;
                // The subject joins the localized title, a fixed tag and the version string
                // resource; the report and feedback cases differ only in their subject and body
                // resources.
                String rSubject = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
                String rMessage = getString(R.string.report_hint_str);
                FeedbackMailer.send(getContext(), rEmail, rSubject, rMessage);
                break;
            case R.id.llfeedback:
                closeDrawer();
                String email = AdConfig.feedbackEmail;
                String subject = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);
                String message = getString(R.string.feedback_hint_str);
                FeedbackMailer.send(getContext(), email, subject, message);
                break;
            case R.id.llShare:
                closeDrawer();
                StoreLinks.shareApp(getActivity());
                break;
            case R.id.llRate:
                closeDrawer();
                StoreLinks.openAppPage(getContext());
                break;
            // Position 1 is home, matching the default selectedPosition.
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if ((getContext() instanceof MainActivity)) {
                    ((MainActivity) getContext()).openRadarActivity();
                }
                break;
            // Locks the drawer closed before asking the host for position 0, so it cannot be
            // swiped open until something unlocks it; selectItem also tries to close it.
            case R.id.llLocation:
                closeDrawer();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            default:
                break;
        }
    }

    /**
     * The remove-ads prompt offers the pro version. Either button turns the pro prompts off; the
     * positive one also opens the pro app's store page.
     */
    private void removeAds() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.title_remove_ads)
                .content(R.string.msg_remove_ads)
                .positiveText(R.string.btn_get_pro_version)
                .onPositive(new ProVersionDisableAndOpenListener(this))
                .negativeText(R.string.btn_no_thanks)
                .onNegative(new ProVersionDisableListener(this))
                .show();
    }

    /**
     * Null-safe because drawerLayout stays null until setUp runs.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Reads the drawer-learned flag and restores the selected position after recreation. It
     * registers unlockReceiver on the host, and onDestroy unregisters it from the same host, so
     * the two calls must stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationHelper = new FeatureChecker(getContext());
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        hostActivity = (MainActivity) getActivity();
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.radar.widget.accurate.pro.unlock"));
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * initViews must run before the fragment registers as the host's lock state listener, because
     * setLockIcon writes to lockScreenToggle, which initViews assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        initViews();
        hostActivity.setLockStateListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        hostActivity.unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    /**
     * Once callbacks is cleared, selectItem still records positions but reports them to nobody.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * The drawer toggle gets the first chance to consume the item; the base class handles it only
     * when the toggle does not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the toggles from storage in case another screen changed them. The raised flag keeps
     * the lock listener from acting, and refreshAutoChangeBgToggle detaches its own listener while
     * setting. The other toggles' listeners still run whenever a value here differs from the
     * current state.
     */
    @Override
    public void onResume() {
        super.onResume();
       suppressToggleEvents = true;
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        dailyWeatherNewsToggle.setChecked(WeatherNewsHelper.isNewsEnabled(getContext()));
        refreshAutoChangeBgToggle();
        suppressToggleEvents = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate when the fragment is recreated.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * Syncs the toggle from storage. If the value differs, the toggle's listener writes the same
     * value back and refreshes forecasts and widgets.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }

    /**
     * Must run after rootView is inflated. Most toggles get their states before their listeners,
     * so loading them fires nothing. The auto background toggle is the exception: its listener is
     * attached first, so the remembered-settings branch triggers it.
     */
    public void initViews() {
        TextView tvNameVersion = rootView.findViewById(R.id.tv_version);
        // A failed package lookup is swallowed, and the version text keeps whatever the layout
        // holds.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            tvNameVersion.setText(getResources().getString(R.string.app_version) + " " + version);
        } catch (Exception e) {
        }
        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llfeedback = rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = rootView.findViewById(R.id.llReportProblem);
        LinearLayout llRate = rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llRemoveAds = rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWebsite = rootView.findViewById(R.id.ll_website);
        temperatureToggle = rootView.findViewById(R.id.tgTemperature);
        distanceToggle = rootView.findViewById(R.id.tgDistance);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        weatherNewsText = rootView.findViewById(R.id.tv_weather_news);
        dailyWeatherNewsLayout = rootView.findViewById(R.id.ll_daily_weather_news);
        // The news label and row are hidden, yet dailyWeatherNewsToggle still gets its listener
        // below.
        weatherNewsText.setVisibility(View.GONE);
        dailyWeatherNewsLayout.setVisibility(View.GONE);
        changeBgText = rootView.findViewById(R.id.tv_change_bg);
        changeBgText.setSelected(true);
        dailyWeatherNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        autoChangeBgToggle = rootView.findViewById(R.id.tg_backround_by_weather);
        // Checking stores true and asks the host to reapply the background, and is skipped when
        // the fragment has no activity. Unchecking goes through resetAutoChangeBg.
        // refreshAutoChangeBgToggle later replaces this listener with one of the same behaviour.
        autoChangeBgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    try {
                        MainActivity activity = ((MainActivity) getActivity());
                        if (activity == null) return;
                        preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, activity);
                        activity.updateAutoChangeBg();
                    } catch (Exception e) {
                    }
                } else {
                    resetAutoChangeBg();
                }
            }
        });
        notificationLayout = rootView.findViewById(R.id.ll_notifi);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationSetting.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });
        unitSettingsLayout = rootView.findViewById(R.id.ll_unit_settings);
        unitSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });
        llWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy page address ends with the device's language code, such as "en".
                String language = Locale.getDefault().getLanguage();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-vendor.example/privacy-policy/" + language));
                startActivity(browserIntent);
            }
        });
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llfeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        // Only the row's visibility depends on AppFlags.adsRemoved; its click listener stays
        // attached either way.
        if (AppFlags.adsRemoved) {
            llRemoveAds.setVisibility(View.GONE);
        }
        llWeatherRadar.setOnClickListener(this);
        // The saved Settings object is the source when KEY_REMEMBER is not "true"; a missing
        // object becomes default Settings.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getContext());
        settings = settings == null ? new Settings() : settings;
        // Captured once at view creation, and the unit listeners below persist changes only when
        // it was true then. Boolean.parseBoolean gives false for null or any text other than
        // "true" in any case, so a missing key counts as false.
        final boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // With notifications disabled, the daily toggle cannot be tapped. The ongoing toggle state
        // set here is overwritten by whichever branch follows.
        if (notificationHelper.isEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        // Remembered settings come from string preferences holding "true" or "false", else from
        // the Settings fields. The else branch leaves the auto background toggle untouched.
        if (isRemember) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            autoChangeBgToggle.setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            distanceToggle.setChecked(settings.isDistanceKm);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        // Stores the choice as the text "true" or "false", matching how it is read with
        // parseBoolean. If the ongoing notification is on, it is cancelled and rescheduled so it
        // restarts with the new setting.
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isRemember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                    }
                    if (ongoingNotificationToggle.isChecked()) {
                        cancelOngoingNotification();
                        scheduleOngoingNotification();
                    }
                    AdConfig.ActivityTracker.notifyListeners();
                }
            }
        });
        // Same storage pattern for the distance unit; only HourlyCache listeners are told of the
        // change.
        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isRemember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                    }
                    AdConfig.HourlyCache.notifyListeners();
                }
            }
        });
        // After storing, forecast listeners and all widgets are refreshed. The ongoing
        // notification is rescheduled without cancelling, since FLAG_CANCEL_CURRENT in
        // scheduleOngoingNotification replaces the earlier schedule.
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isRemember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                    }
                    AdConfig.ForecastCache.notifyListeners();
                    refreshWidgets();
                    if (ongoingNotificationToggle.isChecked()) {
                        scheduleOngoingNotification();
                    }
                }
            }
        });
        // A raised suppressToggleEvents is consumed here and the change ignored. Unchecking opens
        // the confirmation dialog. Checking stores true, updates the icon and starts the service
        // only when the overlay permission is held. Otherwise it requests the permission and
        // leaves the preference unchanged, so onResume later resets the toggle from storage.
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(suppressToggleEvents){
                    suppressToggleEvents = false;
                    return;
                }
                if (!isChecked) {
                    showLockScreenOffDialog();
                } else {
                    if (RuntimePermissions.checkOverlayPermission(getActivity())) {
                        preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        lockListener.setLockIcon(true, "LOCK_SETTINGS");
                        startLockScreenService();
                    } else {
                        AppUtils.requestLockScreenPermission(getActivity());
                    }
                }
            }
        });
        // Acts only when notifications are enabled. Otherwise it shows a toast, and neither the
        // alarms nor the stored string change, though the toggle keeps its new state.
        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationHelper.isEnabled()) {
                    if (isChecked) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same gate as the daily toggle, but the state is stored as a boolean preference rather
        // than a string.
        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationHelper.isEnabled()) {
                    if (isChecked) {
                        scheduleOngoingNotification();
                        preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    } else {
                        cancelOngoingNotification();
                        preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Turning on enables news and asks the host to show its permission dialog. Turning off
        // disables news at once only when the host's openSettingsRequested flag is set, and then
        // clears that flag. Otherwise showTurnOffNewsDialog asks first. Nothing happens when the
        // stored state already matches.
        dailyWeatherNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!WeatherNewsHelper.isNewsEnabled(getContext())) {
                    WeatherNewsHelper.setNewsEnabled(getContext(), true);
                    ((MainActivity) getContext()).showNewsPermissionDialog(false);
                }
            } else {
                if (WeatherNewsHelper.isNewsEnabled(getContext())) {
                    if (((MainActivity) getContext()).openSettingsRequested) {
                        WeatherNewsHelper.setNewsEnabled(getContext(), false);
                        dailyWeatherNewsToggle.setChecked(false);
                        ((MainActivity) getContext()).openSettingsRequested = false;
                    } else {
                        showTurnOffNewsDialog();
                    }
                }

            }
        });
    }

    /**
     * Puts the toggle back on before asking; that re-entrant callback finds news still enabled and
     * does nothing. Choosing turn off disables news and unchecks the toggle, whose callback then
     * finds news disabled and does nothing. Choosing keep leaves everything on.
     */
    public void showTurnOffNewsDialog() {
        dailyWeatherNewsToggle.setChecked(true);
        MaterialDialog.Builder alertDialog = new MaterialDialog.Builder(getContext());
        alertDialog.title(R.string.lbl_daily_weather_news);
        alertDialog.content(R.string.lbl_confirm_turn_off_weather_news);
        alertDialog.negativeText(R.string.txt_turn_off);
        alertDialog.onNegative((dialog, which) -> {
            WeatherNewsHelper.setNewsEnabled(getContext(), false);
            dailyWeatherNewsToggle.setChecked(false);
        });
        alertDialog.positiveText(R.string.txt_keep);
        alertDialog.build().show();
    }

    /**
     * Detaches the listener while applying the stored value (default true), so syncing neither
     * saves nor resets anything. It then installs a listener with the same behaviour as the one in
     * initViews. Does nothing when the fragment has no context.
     */
    public void refreshAutoChangeBgToggle() {
        Context context = getContext();
        if (context == null) return;
        autoChangeBgToggle.setOnCheckedChangeListener(null);
        autoChangeBgToggle.setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg", context, true));
        autoChangeBgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, getActivity());
                    ((MainActivity) getActivity()).updateAutoChangeBg();
                } else {
                    resetAutoChangeBg();
                }
            }
        });
    }

    public void setLockListener(LockScreenChangeListener listener) {
        lockListener = listener;
    }

    /**
     * Syncs the temperature toggle from storage. When the value differs, its listener rewrites the
     * preference and may reschedule the ongoing notification.
     */
    @Override
    public void onWeatherUpdated() {
        super.onWeatherUpdated();
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    /**
     * Stores the drawer and its view statically and builds the toolbar toggle. The first opening
     * persists navigation_drawer_learned, and each open or close invalidates the options menu.
     * Posting defers turning off the indicator and syncState until the drawer layout runs its
     * queued work.
     */
    public void setUp(int fragmentId, DrawerLayout layout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        drawerLayout = layout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // isAdded keeps these callbacks from using getActivity after the fragment has been
                // detached.
                if (isAdded()) {
                    if (!drawerLearned) {
                        drawerLearned = true;
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
                    }
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        };
        drawerLayout.post(new Runnable() {
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Records the position for state saving, optionally closes the drawer, then reports the
     * position to the host if callbacks is still set.
     */
    public void selectItem(int position, boolean closeNavigationDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && closeNavigationDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    /**
     * Called when the lock state changes elsewhere. The flag makes the listener ignore this
     * change, and it is lowered afterwards in case the toggle already equalled isOn and no
     * callback ran.
     */
    @Override
    public void setLockIcon(boolean isOn, String side) {
        suppressToggleEvents=true;
        lockScreenToggle.setChecked(isOn);
        suppressToggleEvents=false;
    }

    /**
     * Syncs the distance toggle from storage. When the value differs, its listener rewrites the
     * same value and notifies HourlyCache listeners.
     */
    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
    }

    /**
     * The request code id gives each hour its own PendingIntent, so the three alarms do not
     * replace one another and cancelDailyAlarms can cancel them one by one.
     */
    private void scheduleAlarm(int id, int hour, int min, int sec) {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(getActivity(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // Only hour, minute and second change, so the first trigger is today, or tomorrow when
        // that time has passed; it then repeats daily.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        // Example: at 14:00, hour 12 gives 12:08:30 today, which has passed, so the first trigger
        // becomes 12:08:30 tomorrow; hour 18 stays today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }
}
