package com.lorratra.settings;

/**
 * What the host app sets through Ads.getSettings(). The URLs are none until it sets them.
 */
public class Settings {
    /**
     * Answers with the bare minimum version code.
     */
    public String checkVersionUrl;
    public String analyticTrackerUrl;
    public UnitySettings unity = new UnitySettings();
    public FacebookSettings facebook = new FacebookSettings();
    public AdMobSettings adMob = new AdMobSettings();
}
