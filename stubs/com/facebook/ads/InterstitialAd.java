/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here. It
 * serves no ads: a load finishes a moment later on the main looper, loaded for a non-empty
 * placement id and failed for an empty one, and show of a loaded ad reports it displayed.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public static final int NO_FILL_ERROR_CODE = 1001;
    private static final long DELAY_MILLIS = 100;

    private final String _placementId;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener _listener;
    private boolean _loaded;

    public InterstitialAd(Context context, String placementId) {
        _placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        _listener = listener;
    }

    public void loadAd() {
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _loaded = _placementId != null && !_placementId.isEmpty();
                if (_listener == null) return;
                if (_loaded) _listener.onAdLoaded(InterstitialAd.this);
                else _listener.onError(InterstitialAd.this, new AdError(NO_FILL_ERROR_CODE, "No fill for placement '" + _placementId + "'"));
            }
        }, DELAY_MILLIS);
    }

    public boolean show() {
        if (!_loaded) return false;
        _loaded = false;
        if (_listener != null) _listener.onInterstitialDisplayed(this);
        return true;
    }
}
