/*
 * Stand-in for the Google Mobile Ads SDK (Play services, which no registry serves). There is no ad
 * server here, so there is nothing to set up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
