package com.lorratra.providers.admob;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.lorratra.Ads;
import com.lorratra.analytics.tracker.AnalyticTracker;
import com.lorratra.analytics.tracker.Events;
import com.lorratra.settings.AdMobSettings;
import com.lorratra.utils.AdLog;
import com.lorratra.utils.Utils;

/**
 * Static wrapper around Google Mobile Ads, in the shape of Unity.
 */
public class AdMob {
    static AdLog _log = AdLog.get(AdMob.class);

    /**
     * onInitialize runs right after MobileAds.initialize is called. The whole body goes through
     * Utils.safe.
     */
    public static void initialize(@NonNull final Context context, @NonNull final AdMobSettings settings, @NonNull final Runnable onInitialize) {
        Utils.safe(new Runnable() {
            @Override
            public void run() {
                _log.v("initialize, interstitial: " + settings.placements.interstitial);
                MobileAds.initialize(context);
                onInitialize.run();
            }
        }, _log);
    }

    /**
     * Requests the interstitial of the settings' ad unit and shows it once it is loaded.
     */
    public static void showInterstitial(@NonNull final Context context) {
        _log.v("showInterstitial");
        Utils.safe(new Runnable() {
            @Override
            public void run() {
                final InterstitialAd interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(Ads.getSettings().adMob.placements.interstitial);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        _log.v("onAdLoaded");
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        _log.v("onAdFailedToLoad: " + error.getCode() + ", " + error.getMessage());
                        AnalyticTracker.sendAdError(Events.Ads.Platforms.AD_MOB, Events.Ads.Types.INTERSTITIAL, error.getMessage(), error.getCode());
                    }

                    @Override
                    public void onAdOpened() {
                        _log.v("onAdOpened");
                        AnalyticTracker.sendAd(Events.Ads.AD_SHOW, Events.Ads.Platforms.AD_MOB, Events.Ads.Types.INTERSTITIAL);
                    }
                });
                interstitialAd.loadAd(new AdRequest.Builder().build());
                AnalyticTracker.sendAd(Events.Ads.AD_REQUEST, Events.Ads.Platforms.AD_MOB, Events.Ads.Types.INTERSTITIAL);
            }
        }, _log);
    }
}
