package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here. There is no ad network to
 * set up, so initialising does nothing.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
