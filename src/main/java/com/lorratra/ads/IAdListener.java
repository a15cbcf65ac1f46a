package com.lorratra.ads;

/**
 * Load outcome for AdProvider.load. sender identifies the failing provider.
 */
public interface IAdListener {
    void onLoaded(AdProvider provider);
    void onFail(AdProvider sender, String message, int code);
}
