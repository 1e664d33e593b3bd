/*
 * Loads and shows a full-screen interstitial ad and swallows every exception, so ad problems never
 * reach the caller. The constructor initialises the SDK and sets the ad unit. loadAd does nothing
 * when an ad is already loaded, and it repeats setup with the context from AppUtils.getContext if
 * construction left the ad null. show acts only once an ad has loaded.
 */
package ru3ch.common;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import ru3ch.ncforza.R;
import ru3ch.ncforza.data.AppUtils;

public class InterstitialAdHelper {

    private InterstitialAd interstitialAd;

    public InterstitialAdHelper(Context context) {
        initAds(context);
    }

    private void initAds(Context context) {
        try {
            MobileAds.initialize(context, context.getString(R.string.ad_app_id));
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.ad_interstitial_unit_id));
        } catch (Exception ignored) {}
    }

    public void loadAd() {
        try {
            if (isLoaded()) {
                return;
            }
            // retry initialisation if it failed in the constructor
            if (interstitialAd == null) {
                initAds(AppUtils.getContext());
            }
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialRequest);
        } catch (Exception ignored) {
        }
    }

    public void show() {
        try {
            if (isLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception ignored) {}
    }

    public boolean isLoaded() {
        return (interstitialAd != null) && interstitialAd.isLoaded();
    }
}
