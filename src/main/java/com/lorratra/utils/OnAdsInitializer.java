/*
 * A callback that receives the Ads instance to run setup code against.
 */
package com.lorratra.utils;

import com.lorratra.Ads;

public interface OnAdsInitializer {
    void run(Ads ads);
}
