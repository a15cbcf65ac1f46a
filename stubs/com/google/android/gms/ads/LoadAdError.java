/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: only the
 * members that com.lorratra.providers.admob.AdMob calls.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int _code;
    private final String _message;

    public LoadAdError(int code, String message) {
        _code = code;
        _message = message;
    }

    public int getCode() {
        return _code;
    }

    public String getMessage() {
        return _message;
    }
}
