package com.lorratra.settings;

public class UnitySettings {
    public String gameID;
    public Placements placements = new Placements();
}
