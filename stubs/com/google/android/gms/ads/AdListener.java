/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (Play services, which no registry serves).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
