/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: only
 * the members that com.lorratra.providers.facebook.Facebook calls.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
