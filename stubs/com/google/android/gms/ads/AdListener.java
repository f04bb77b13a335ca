package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' {@code AdListener} (the old API up to 19.x, with
 * {@code onAdFailedToLoad(int)}), which no reachable registry serves. The stand-in ads only ever
 * call {@link #onAdFailedToLoad(int)}.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
