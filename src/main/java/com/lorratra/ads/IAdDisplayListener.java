package com.lorratra.ads;

/**
 * Passed to AdProvider.onActivityReady. The callback takes no arguments.
 */
public interface IAdDisplayListener {
    void onClose();
}
