package com.lorratra.ads;

/**
 * Renaming a constant changes its name() and valueOf() lookups.
 */
public enum AdShowType {
    Interstitial, Recommendations;
}
