/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: only
 * the members that com.lorratra.providers.facebook.Facebook calls.
 */
package com.facebook.ads;

public class AdError {
    private final int _code;
    private final String _message;

    public AdError(int code, String message) {
        _code = code;
        _message = message;
    }

    public int getErrorCode() {
        return _code;
    }

    public String getErrorMessage() {
        return _message;
    }
}
