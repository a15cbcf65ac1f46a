package com.lorratra.settings;

/**
 * A network's placement (or ad unit) ids, set by the host app.
 */
public class Placements {
    public String interstitial;
}
