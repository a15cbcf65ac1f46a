/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: only the
 * members that com.lorratra.providers.admob.AdMob calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }
}
