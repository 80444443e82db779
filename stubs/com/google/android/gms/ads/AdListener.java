package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK: told when the AdView has shown its ad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
