/*
 * Wraps an inflated AdView in a layout that shows the banner only after an ad has loaded and while
 * ads are enabled. The host forwards lifecycle calls to resume, pause and destroy, and resume
 * requests a new ad whenever the banner is not visible. enable and disable flip a flag that both
 * resume and the load listener check. Every failure, whether thrown or reported through the
 * listener, ends with the banner set to GONE.
 */
package ru3ch.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import ru3ch.ncforza.R;

public class AdViewer extends LinearLayout {

    private final AdView adView;
    private boolean disabled = false;

    public AdViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ads SDK is initialised with the app id string resource each time a view is
        // constructed, before the layout is inflated.
        MobileAds.initialize(context, context.getString(R.string.ad_app_id));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ad_viewer, this);
        // The cast requires the ad_viewer layout to hold an AdView under the id adView.
        adView = (AdView) layout.findViewById(R.id.adView);
    }

    private void loadAd() {
        try {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    hideAd();
                }

                @Override
                public void onAdLoaded() {
                    // The flag is checked again because disable may have been called while the
                    // request was in flight.
                    if (!isDisabled())
                        adView.setVisibility(VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception exc) {
            hideAd();
        }
    }

    private void hideAd() {
        // GONE rather than INVISIBLE also gives the banner's space back to the parent layout.
        adView.setVisibility(GONE);
    }

    public void resume() {
        try {
            adView.resume();
            // request a new ad only if none is shown and ads are allowed
            if ((adView.getVisibility() != VISIBLE) && !isDisabled()) {
                loadAd();
            }
        } catch (Exception exc) {
            hideAd();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setAdEnabled(boolean value) {
        if (value)
            enable();
        else
            disable();
    }

    public void pause() {
        try {
            adView.pause();
        } catch (Exception exc) {
            hideAd();
        }
    }

    public void destroy() {
        try {
            adView.destroy();
        } catch (Exception exc) {
            hideAd();
        }
    }

    public void enable() {
        disabled = false;
        resume();
    }

    public void disable() {
        disabled = true;
        hideAd();
    }

    public boolean isDisabled() {
        return disabled;
    }
}
