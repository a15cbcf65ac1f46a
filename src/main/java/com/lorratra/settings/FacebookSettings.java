package com.lorratra.settings;

public class FacebookSettings {
    public Placements placements = new Placements();
}
