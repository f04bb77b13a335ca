/*
 * Drives the daily news overlay end to end. It covers the daily alarm that WeatherNewsHelper
 * schedules, the ScreenStateReceiver broadcast that decides whether to start
 * DailyNewsDIalogActivity, and the overlay view that activity adds to the window manager. The
 * broadcast depends on three pieces of shared state: the news switch, the overlay permission, and
 * whether BaseApplication counts the app as active. MainActivity makes the app active while it is
 * resumed. The tests first use MainActivity so that a forecast for the first place is cached, then
 * leave it, fire or send the broadcast, and read the started intent to build the news activity.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.BaseApplication;
import com.weather.forecast.radar.widget.accurate.pro.news.DailyNewsDIalogActivity;
import com.weather.forecast.radar.widget.accurate.pro.news.ScreenStateReceiver;
import com.weather.forecast.radar.widget.accurate.pro.news.WeatherNewsDialog;
import com.weather.forecast.radar.widget.accurate.pro.news.WeatherNewsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The daily weather news overlay, its alarm, its buttons, and the app's in-front state.
 */
public class NewsTest extends AppTestBase {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Finds the scheduled alarm whose PendingIntent is a broadcast to ScreenStateReceiver, or
     * returns null when none exists. Tests use the null result to confirm the alarm was cancelled.
     */
    private static ScheduledAlarm newsAlarm() {
        return alarms().getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).isBroadcast()
                && ScreenStateReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().orElse(null);
    }

    /** The broadcast the news alarm sends. */
    private static void sendNewsAlarm() {
        // Sends the same broadcast the alarm carries, with the "seAlarmClock" extra, without going
        // through AlarmManager.
        app().sendBroadcast(new Intent(app(), ScreenStateReceiver.class).putExtra("seAlarmClock", "seAlarmClock"));
        settle(100);
    }

    /** The last started activity of that class, or null; drains the started list. */
    private static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        // Every started activity is consumed and only the last match is kept. As a result, each
        // call sees only activities started since the previous call.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    /**
     * Opens the main screen (current location on, °F), waits for its place's forecast from the
     * server, then leaves the app as the user does; returns that forecast.
     */
    private static WeatherEntity useTheAppThenLeave() {
        // These preferences choose current-location mode and °F. The overlay's "F" label and the
        // cached key both depend on them.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app());
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app());
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ApplicationModules.getInstance().getWeatherData(app(), "21.0285,105.8542") != null);
        // Pausing MainActivity makes BaseApplication stop counting the app as active, which the
        // news broadcast requires.
        main.pause().stop();
        return ApplicationModules.getInstance().getWeatherData(app(), "21.0285,105.8542");
    }

    /** The news overlay the activity added to the window manager. */
    private static View overlayOf(Activity news) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(news.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Takes the last view carrying btn_got_it, so a newly built news activity's overlay is
        // chosen over earlier ones. The call throws if no overlay was added.
        return views.stream().filter(v -> v.findViewById(R.id.btn_got_it) != null).reduce((a, b) -> b).get();
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void newsAlarmWithTheAppInTheBackgroundShowsTodaysWeatherForTheFirstPlace() {
        ShadowSettings.setCanDrawOverlays(true);
        WeatherEntity weather = useTheAppThenLeave();
        WeatherNewsHelper.setNewsEnabled(app(), true);
        // Fires the real scheduled alarm, so this checks the intent stored in the PendingIntent
        // and not a hand-built one.
        alarms().fireAlarm(newsAlarm());
        settle(100);
        Intent open = started(DailyNewsDIalogActivity.class);
        View overlay = overlayOf(Robolectric.buildActivity(DailyNewsDIalogActivity.class, open).setup().get());
        assertEquals("Hanoi,Vietnam", text(overlay, R.id.tv_address_name));
        // Values appear rounded. For example, 84.6 shows as "85". The rain line ends with the
        // probability times 100, rounded, so 0.37 gives "37%".
        assertEquals("" + Math.round(weather.getCurrently().getTemperature()), text(overlay, R.id.tvTemperature));
        assertEquals("F", text(overlay, R.id.tvTypeTemperature));
        assertEquals("" + Math.round(weather.getDaily().getData().get(0).getTemperatureMax()), text(overlay, R.id.tvMaxTemperature));
        assertTrue(text(overlay, R.id.tv_rain_probability).endsWith(Math.round(weather.getCurrently().getPrecipProbability() * 100) + "%"));
    }

    @Test
    public void newsAlarmShowsNothingWhenOffAndTurnsNewsOffWithoutOverlayPermission() {
        // Makes sure no earlier activity leaves the app counted as active, which would suppress
        // the overlay for the wrong reason.
        BaseApplication.deactivate();
        ShadowSettings.setCanDrawOverlays(true);
        WeatherNewsHelper.setNewsEnabled(app(), false);
        sendNewsAlarm();
        assertNull(started(DailyNewsDIalogActivity.class));

        WeatherNewsHelper.setNewsEnabled(app(), true);
        ShadowSettings.setCanDrawOverlays(false);
        sendNewsAlarm();
        assertNull(started(DailyNewsDIalogActivity.class));
        // With news on but no overlay permission, the broadcast turns news off and cancels the
        // alarm instead of starting the activity.
        assertFalse(WeatherNewsHelper.isNewsEnabled(app()));
        assertNull(newsAlarm());
    }

    @Test
    public void newsSwitchSchedulesAndCancelsTheDailyAlarm() {
        WeatherNewsHelper.setNewsEnabled(app(), true);
        ScheduledAlarm alarm = newsAlarm();
        // The alarm repeats daily, and its first trigger falls within the next 24 hours.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertNotNull(shadowOf(alarm.operation).getSavedIntent().getExtras());

        WeatherNewsHelper.setNewsEnabled(app(), false);
        assertNull(newsAlarm());
        assertFalse(WeatherNewsHelper.isNewsEnabled(app()));
    }

    @Test
    public void appCountsAsActiveExactlyWhileTheMainScreenIsResumed() {
        ShadowSettings.setCanDrawOverlays(true);
        WeatherNewsHelper.setNewsEnabled(app(), true);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(BaseApplication.isActive());
        sendNewsAlarm();
        // Nothing is started while MainActivity is resumed, even though news is on and the
        // permission is granted.
        assertNull(started(DailyNewsDIalogActivity.class));

        main.pause();
        assertFalse(BaseApplication.isActive());
        sendNewsAlarm();
        assertNotNull(started(DailyNewsDIalogActivity.class));
        main.resume();
        assertTrue(BaseApplication.isActive());
    }

    @Test
    public void newsButtonsOpenTheAppItsSettingsOrClose() {
        ShadowSettings.setCanDrawOverlays(true);
        useTheAppThenLeave();
        sendNewsAlarm();
        Intent open = started(DailyNewsDIalogActivity.class);

        // Each button is tested on a freshly built activity from the same intent, because every
        // click finishes the one it belongs to.
        Activity news = Robolectric.buildActivity(DailyNewsDIalogActivity.class, open).setup().get();
        overlayOf(news).findViewById(R.id.btn_got_it).performClick();
        assertTrue(news.isFinishing());
        assertNull(started(MainActivity.class));

        news = Robolectric.buildActivity(DailyNewsDIalogActivity.class, open).setup().get();
        overlayOf(news).findViewById(R.id.btn_more_details).performClick();
        assertTrue(news.isFinishing());
        Intent main = started(MainActivity.class);
        // Only these two flags are masked, so any other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                main.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        news = Robolectric.buildActivity(DailyNewsDIalogActivity.class, open).setup().get();
        View background = overlayOf(news).findViewById(R.id.iv_background_weather_news);
        // The first tap on the background keeps the overlay open; only the second tap closes it
        // and opens the app.
        background.performClick();
        assertFalse(news.isFinishing());
        background.performClick();
        assertTrue(news.isFinishing());
        assertNotNull(started(MainActivity.class));

        news = Robolectric.buildActivity(DailyNewsDIalogActivity.class, open).setup().get();
        overlayOf(news).findViewById(R.id.tv_link_app_settings).performClick();
        assertTrue(news.isFinishing());
        // The settings link opens MainActivity with the OPEN_APP_SETTINGS extra, which
        // MainActivity is given to act on.
        assertEquals("OPEN_APP_SETTINGS", started(MainActivity.class).getStringExtra("OPEN_APP_SETTINGS"));

        // Without the overlay permission it has no window to show, so it closes.
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(Robolectric.buildActivity(DailyNewsDIalogActivity.class, open).setup().get().isFinishing());
    }

    @Test
    public void newsDialogWithNoPlaceIsNotShown() {
        WeatherNewsDialog dialog = new WeatherNewsDialog();
        // Without any saved place, show() returns without showing and does not need the listener.
        dialog.show(app(), d -> { });
        assertFalse(dialog.isShowing());
    }
}
