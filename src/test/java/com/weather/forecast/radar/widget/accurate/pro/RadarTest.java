/*
 * Checks that RadarActivity loads the place's radar map in a WebView and afterwards drives it with
 * JavaScript URLs, which RecordingWebView collects in order. Each test runs first-launch setup
 * through SettingActivity, waits in MainActivity for a HomeFragment whose temperature is filled
 * in, keeps it in page, and taps its radar label to start RadarActivity. The chosen radar type
 * lives in PreferenceHelper, so tests set it before opening and read it after a menu pick. URLS is
 * static and shared by every WebView, so it is cleared before each test and again right before the
 * calls under test.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.radar.widget.accurate.pro.activities.SettingActivity;
import com.weather.forecast.radar.widget.accurate.pro.activities.radar.RadarActivity;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.fragments.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The radar screen opened from the current place's page (Hanoi, found by IP), its type
 * menu, reload and back, and the page's radar preview.
 */
@Config(shadows = RadarTest.RecordingWebView.class)
public class RadarTest extends AppTestBase {
    /**
     * Query part the radar URLs carry for Hanoi; the same coordinates come back in the setView
     * script sent on reload.
     */
    private static final String PLACE = "lat=21.0285&lng=105.8542";
    /**
     * Set by openPage's wait; JUnit builds a new test instance per test, so it starts null each
     * time.
     */
    private HomeFragment page;

    /** Keeps every URL a WebView is given, so the JavaScript sent one after another can be read. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it gathers URLs from every WebView in the test in call order.
         */
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Records first and then hands on, so the base shadow still tracks the last loaded URL
            // that getLastLoadedUrl reads.
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    @Before
    public void clearUrls() {
        // Keeps URLs from an earlier test out of this test's assertions.
        RecordingWebView.URLS.clear();
    }

    /** First run with Done in SettingActivity and the chosen unit, then MainActivity until the place's page shows weather. */
    private MainActivity openPage(boolean fahrenheit) {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        // The unit is stored as the string "true" or "false", set after Done but before
        // MainActivity is built from the intent Done started.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "" + fahrenheit, app());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // Retries until some HomeFragment has a view with non-empty temperature text, the sign
        // that weather has been drawn, and remembers that fragment in page.
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment && f.getView() != null
                        && ((TextView) f.getView().findViewById(R.id.tvTemperature)).getText().length() > 0) {
                    page = (HomeFragment) f;
                }
            }
            return page != null;
        });
        return main;
    }

    /** Taps the radar label on the page and starts the screen MainActivity asks for. */
    private RadarActivity openRadar() {
        MainActivity main = openPage(false);
        page.getView().findViewById(R.id.tv_radar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // MainActivity must start RadarActivity itself, and the screen is built from that same
        // intent so whatever MainActivity put in it reaches the screen.
        assertEquals(RadarActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks and lets the main looper run (the bound clicks ignore a second click until it has). */
    private static void click(View view) {
        view.performClick();
        settle(100);
    }

    private static RecyclerView menu(RadarActivity radar) {
        return radar.findViewById(R.id.rv_drop_menu);
    }

    @Test
    public void radarOpensForThePlaceAndSavedTypeReloadRecentresBackCloses() {
        // The saved type wind must select the wind overlay and add the wind unit to the URL, where
        // km%2Fh is km/h percent-encoded.
        PreferenceHelper.setRadarType(app(), "wind");
        RadarActivity radar = openRadar();
        WebView web = radar.findViewById(R.id.web_view_radar);
        assertEquals("https://radar.example/en/radar-mobile?" + PLACE + "&overlay=wind&metricWind=km%2Fh",
                shadowOf(web).getLastLoadedUrl());
        // the page loads, then a redirect loads another: the map shows after each
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two started/finished pairs stand for the page and its redirect; after each, once the
        // main looper has settled, the WebView must be visible.
        for (int load = 0; load < 2; load++) {
            client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
            client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            settle(100);
            assertEquals(View.VISIBLE, web.getVisibility());
        }
        assertEquals("Hanoi,Vietnam", text(radar.getWindow().getDecorView(), R.id.tv_address_radar));
        assertEquals("Wind", text(radar.getWindow().getDecorView(), R.id.tv_type_radar));

        RecordingWebView.URLS.clear();
        // Reload sends exactly three scripts in this order: recentre on the place, reselect the
        // saved overlay, reapply its unit.
        click(radar.findViewById(R.id.btn_radar_reload));
        assertEquals(Arrays.asList("javascript:W.maps.setView([21.0285,105.8542])",
                "javascript:W.store.set('overlay', 'wind')", "javascript:W.overlays.wind.setMetric('km/h')"),
                RecordingWebView.URLS);

        click(radar.findViewById(R.id.btn_back_radar));
        assertTrue(radar.isFinishing());
    }

    @Test
    public void pickingATypeSavesItMarksItClosesTheMenuAndSwitchesTheMap() {
        RadarActivity radar = openRadar();
        // With no saved type the URL uses the radar overlay and carries no unit parameter.
        assertEquals("https://radar.example/en/radar-mobile?" + PLACE + "&overlay=radar",
                shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl());
        click(radar.findViewById(R.id.iv_drop_menu));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu(radar).getChildCount(); i++) {
            titles.add(text(menu(radar).getChildAt(i), R.id.tv_type_map_radar));
        }
        assertEquals(Arrays.asList("Radar", "Rain, thunder", "Wind", "Temperature", "Clouds", "Pressure"), titles);

        RecordingWebView.URLS.clear();
        // Row 1 is Rain, thunder; picking it stores rain, updates the label, hides the menu frame
        // and sends only the overlay and unit scripts, with no recentring.
        click(menu(radar).getChildAt(1).findViewById(R.id.view_type_radar_item));
        assertEquals("rain", PreferenceHelper.getRadarType(app()));
        assertEquals("Rain, thunder", text(radar.getWindow().getDecorView(), R.id.tv_type_radar));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        assertEquals(Arrays.asList("javascript:W.store.set('overlay', 'rain')",
                "javascript:W.overlays.rain.setMetric('mm')"), RecordingWebView.URLS);

        click(radar.findViewById(R.id.iv_drop_menu));
        for (int i = 0; i < menu(radar).getChildCount(); i++) {
            TextView title = menu(radar).getChildAt(i).findViewById(R.id.tv_type_map_radar);
            // In the reopened menu only the saved type's title is black and the rest are white;
            // the title text serves as the assertion message.
            assertEquals(title.getText().toString(), i == 1 ? Color.BLACK : Color.WHITE, title.getCurrentTextColor());
        }
    }

    @Test
    public void offlineTheMenuNeitherOpensNorChangesTheType() {
        RadarActivity radar = openRadar();
        click(radar.findViewById(R.id.iv_drop_menu));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The menu was opened while online and the network is removed only now, so the pick itself
        // meets the offline check; row 2 (Wind) is refused with a toast, the stored type stays
        // radar and no script is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecordingWebView.URLS.clear();
        click(menu(radar).getChildAt(2).findViewById(R.id.view_type_radar_item));
        assertEquals(app().getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("radar", PreferenceHelper.getRadarType(app()));
        assertEquals("Radar", text(radar.getWindow().getDecorView(), R.id.tv_type_radar));
        assertEquals(0, RecordingWebView.URLS.size());

        click(radar.findViewById(R.id.iv_close_radar));
        // Reset so the toast checked next comes from the reopening attempt, not from the earlier
        // pick.
        ShadowToast.reset();
        click(radar.findViewById(R.id.iv_drop_menu));
        assertEquals(app().getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
    }

    @Test
    public void pagePreviewUsesTheSavedTypeAndUnits() {
        // Fahrenheit plus the temp type give the preview URL its overlay and a percent-encoded °F
        // unit.
        PreferenceHelper.setRadarType(app(), "temp");
        openPage(true);
        String expected = "http://maps.example/en/radar-mobile?" + PLACE + "&overlay=temp&metricTemp=%C2%B0F";
        // The preview may not have loaded yet, so each failed check refreshes the page and lets it
        // settle half a second before looking again.
        waitFor(() -> {
            if (!RecordingWebView.URLS.contains(expected)) {
                page.onRefresh(); // pulling the page down redraws it and starts the preview
                settle(500);
            }
            return RecordingWebView.URLS.contains(expected);
        });
    }
}
