/*
 * Builds and loads AdMob banner and interstitial ads, and places banners into a holder view. Each
 * creator starts loading its ad at once with a request from buildAdRequest. When
 * AppFlags.TEST_ADS_ENABLED is set, that request registers this device's hashed ANDROID_ID as a
 * test device. createBanner, createMediumBanner and createWeatherNewsBanner also switch to the
 * test banner unit ID under that flag, while createInterstitial and createLargeBanner use the ID
 * they are given. Banners are returned hidden (GONE), so the caller decides when they become
 * visible.
 */
package com.weather.forecast.radar.widget.accurate.pro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.weather.forecast.radar.widget.accurate.pro.AppFlags;
import com.weather.forecast.radar.widget.accurate.pro.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdHelper {
    /**
     * A plain request with no test device, built once when the class loads.
     */
    public static final AdRequest defaultRequest = new AdRequest.Builder().build();

    /**
     * Loading starts before the method returns, so the listener, if given, is set before loadAd
     * and receives the load callbacks. The ad unit ID is used as given, even in test mode.
     */
    public static InterstitialAd createInterstitial(Context context, String adId, AdListener listener) {

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        if (listener != null) {
            interstitialAd.setAdListener(listener);
        }
        AdRequest adRequest = buildAdRequest(context);

        interstitialAd.loadAd(adRequest);

        return interstitialAd;
    }

    /**
     * Moves a banner into adViewHolder and makes the holder visible. It does nothing unless
     * AppFlags.NETWORK_CHECK_ENABLED is set and adView is non-null. Any exception, such as a
     * parent that is not a ViewGroup, is swallowed.
     */
    public static void attachAdView(ViewGroup adViewHolder, AdView adView) {
        try {
            if (AppFlags.NETWORK_CHECK_ENABLED && adView != null) {
                // A view can have only one parent, so addView below would throw while the banner
                // is still attached. This step clears every child of the old parent, not only the
                // banner.
                if (adView.getParent() != null) {
                    ViewGroup oldParent = (ViewGroup) adView.getParent();
                    oldParent.removeAllViews();
                }
                adViewHolder.setVisibility(View.VISIBLE);
                adViewHolder.removeAllViews();
                adViewHolder.addView(adView);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Returns null for a null context. The width-fitting size needs an Activity context: with any
     * other context the cast in getAdaptiveBannerSize throws, the error is printed, and the
     * standard BANNER size set just before is kept.
     */
    public static AdView createBanner(Context context, String adId, AdListener adListener) {
        if (context == null) {
            return null;
        }
        if (AppFlags.TEST_ADS_ENABLED) {
            adId = context.getString(R.string.banner_test_id);
        }

        // The view is built on the application context, while the size below still reads display
        // metrics from the context passed in.
        AdView adView = new AdView(context.getApplicationContext());
        AdSize adSize = AdSize.BANNER;
        try {
            adSize = getAdaptiveBannerSize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adView.setAdSize(adSize);
        adView.setAdUnitId(adId);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    /**
     * Converts the screen width from pixels to density-independent units, truncating the result.
     * For example, 1080 px at density 2.625 gives 411 dp. It then asks for an anchored adaptive
     * banner of that width in the current orientation.
     */
    private static AdSize getAdaptiveBannerSize(Context context) {
        WindowManager windowManager = ((Activity)context).getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * In test mode the hashed device ID is added as a test device, so this device is served test
     * ads; otherwise the request carries no extras.
     */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (AppFlags.TEST_ADS_ENABLED) {
            String deviceIdHash = getDeviceIdHash(context);
            builder.addTestDevice(deviceIdHash);
        }
        return builder.build();

    }

    /**
     * Returns the uppercase hex MD5 of the device's ANDROID_ID, 32 characters for the 16-byte
     * digest, or an empty string if MD5 is unavailable.
     */
    public static String getDeviceIdHash(Context context) {
        String hashedDeviceId = "";
        try {
            @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(androidId.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255, and the loop pads one-digit
                // values. So byte 0x0A becomes "0a" rather than "a", byte -1 becomes "ff", and
                // every byte adds exactly two characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            hashedDeviceId = hexString.toString();
            hashedDeviceId = hashedDeviceId.toUpperCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashedDeviceId;

    }

    /**
     * @return new weather/news banner ad
     */
    public static AdView createWeatherNewsBanner(Context context, AdListener adListener) {
        // The real unit ID is always read, but it is passed on only when test mode is off.
        String adId = context.getString(R.string.banner_medium_ad_weather_news);
        return createLargeBanner(context, AppFlags.TEST_ADS_ENABLED ? context.getString(R.string.banner_test_id) : adId, adListener);
    }

    /**
     * Fixed LARGE_BANNER size, hidden and already loading on return. The ID is used as given, so
     * test mode depends on the caller swapping it, as createWeatherNewsBanner does.
     */
    public static AdView createLargeBanner(Context context, String adId, AdListener adListener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(adId);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    /**
     * Same flow as createLargeBanner at MEDIUM_RECTANGLE size, but it returns null for a null
     * context and replaces defaultAdId with the test ID in test mode.
     */
    public static AdView createMediumBanner(Context context, String defaultAdId, AdListener adListener) {
        if (context == null) {
            return null;
        }
        String adId = AppFlags.TEST_ADS_ENABLED ? context.getString(R.string.banner_test_id) : defaultAdId;
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adId);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

}
