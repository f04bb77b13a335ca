package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' {@code InterstitialAd} (old API up to 19.x), which no reachable
 * registry serves. It serves no ads: every {@link #loadAd} reports
 * {@code onAdFailedToLoad(ERROR_CODE_NO_FILL)} on the main thread, {@link #isLoaded()} is always
 * false, and {@link #show()} therefore shows nothing.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // No check here; the library's throws IllegalStateException when the ad unit ID is unset.
        AdRequest.reportNoFill(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: no ad is ever loaded. */
    public void show() {
    }
}
