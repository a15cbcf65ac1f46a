package com.lorratra.ads;

/**
 * Any and None sit beside concrete formats. Reordering shifts ordinals.
 */
public enum AdType {
    Any,
    None,
    Interstitial,
    RewardVideo,
    Banner,
    NativeAd,
    Web,
    Instagram,
    Youtube,
    Retention
}
