package com.lorratra.ads;

/**
 * A single no-argument callback, carrying no ad or provider reference.
 */
public interface IAdShowListener {
    void onShow();
}
