package com.lorratra.settings;

public class AdMobSettings {
    public Placements placements = new Placements();
}
