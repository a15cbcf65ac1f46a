package com.lorratra.providers.unity;

import android.content.Context;

import com.injections.Inject;
import com.lifetimes.Lifetime;
import com.lorratra.ads.AdProvider;
import com.lorratra.ads.AdType;
import com.lorratra.ads.IAdListener;
import com.lorratra.utils.AdLog;

/**
 * Interstitial provider whose load opens UnityInterstitialActivity, which drives the SDK and
 * reports to the listener.
 */
public class UnityInterstitial extends AdProvider {
    private AdLog _log = AdLog.get(UnityInterstitial.class);

    @Inject
    private Context _context;
    private boolean _initialized;

    @Override
    public void init() {
        // Here "initialized" only means the SDK is supported on this device. The real SDK
        // initialization happens in the activity.
        _initialized = Unity.isSupported();
        _log.v("UnityAds supported:" + Unity.isSupported());
    }

    @Override
    public void reInit() {
        _initialized = Unity.isSupported();
        _log.v("UnityAds supported:" + Unity.isSupported());
    }

    @Override
    public boolean isInitialized() {
        return _initialized;
    }

    @Override
    public void load(Lifetime lifetime, IAdListener adListener) {
        UnityInterstitialActivity.open(_context, this, lifetime, adListener);
    }

    @Override
    public AdType getType() {
        return AdType.Interstitial;
    }

    @Override
    public String getId() {
        return getProviderId(this);
    }
}
