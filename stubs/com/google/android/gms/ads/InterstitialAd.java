/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here. It serves no
 * ads: a load finishes a moment later on the main looper, loaded for a non-empty ad unit id and
 * failed for an empty one, and show of a loaded ad reports it opened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final long DELAY_MILLIS = 100;

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private String _adUnitId;
    private AdListener _listener;
    private boolean _loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        _listener = listener;
    }

    public void loadAd(AdRequest request) {
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _loaded = _adUnitId != null && !_adUnitId.isEmpty();
                if (_listener == null) return;
                if (_loaded) _listener.onAdLoaded();
                else _listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id '" + _adUnitId + "'"));
            }
        }, DELAY_MILLIS);
    }

    public void show() {
        if (!_loaded) return;
        _loaded = false;
        if (_listener != null) _listener.onAdOpened();
    }
}
