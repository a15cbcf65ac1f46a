package com.lorratra.providers.facebook;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lorratra.Ads;
import com.lorratra.analytics.tracker.AnalyticTracker;
import com.lorratra.analytics.tracker.Events;
import com.lorratra.settings.FacebookSettings;
import com.lorratra.utils.AdLog;
import com.lorratra.utils.Utils;

/**
 * Static wrapper around Audience Network, in the shape of Unity.
 */
public class Facebook {
    static AdLog _log = AdLog.get(Facebook.class);

    /**
     * onInitialize runs right after AudienceNetworkAds.initialize is called. The whole body goes
     * through Utils.safe.
     */
    public static void initialize(@NonNull final Context context, @NonNull final FacebookSettings settings, @NonNull final Runnable onInitialize) {
        Utils.safe(new Runnable() {
            @Override
            public void run() {
                _log.v("initialize, interstitial: " + settings.placements.interstitial);
                AudienceNetworkAds.initialize(context);
                onInitialize.run();
            }
        }, _log);
    }

    /**
     * Requests the interstitial of the settings' placement and shows it once it is loaded.
     */
    public static void showInterstitial(@NonNull final Context context) {
        _log.v("showInterstitial");
        Utils.safe(new Runnable() {
            @Override
            public void run() {
                final InterstitialAd interstitialAd = new InterstitialAd(context, Ads.getSettings().facebook.placements.interstitial);
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        _log.v("onAdLoaded");
                        interstitialAd.show();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        _log.v("onError: " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                        AnalyticTracker.sendAdError(Events.Ads.Platforms.FB, Events.Ads.Types.INTERSTITIAL, adError.getErrorMessage(), adError.getErrorCode());
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        _log.v("onInterstitialDisplayed");
                        AnalyticTracker.sendAd(Events.Ads.AD_SHOW, Events.Ads.Platforms.FB, Events.Ads.Types.INTERSTITIAL);
                    }
                });
                interstitialAd.loadAd();
                AnalyticTracker.sendAd(Events.Ads.AD_REQUEST, Events.Ads.Platforms.FB, Events.Ads.Types.INTERSTITIAL);
            }
        }, _log);
    }
}
