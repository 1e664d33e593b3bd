/*
 * Stand-in for the Google Mobile Ads SDK's interstitial ad (Play services, which no registry
 * serves). There is no ad server here, so no ad is ever loaded and there is nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
