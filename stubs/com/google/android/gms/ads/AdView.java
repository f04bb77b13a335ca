package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner {@code AdView} (old API up to 19.x), which no reachable
 * registry serves. It serves no ads: it is an empty FrameLayout that never fetches anything, and
 * every {@link #loadAd} reports {@code onAdFailedToLoad(ERROR_CODE_NO_FILL)} on the main thread.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // No check here; the library's AdView throws IllegalStateException when the size or ad
        // unit ID is unset.
        AdRequest.reportNoFill(adListener);
    }
}
