/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: only
 * the members that com.lorratra.providers.facebook.Facebook calls.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onInterstitialDisplayed(Ad ad);
}
