package com.lorratra.analytics.tracker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tracker's options in the "options" prefs file.
 */
public class Storage {
    private static final String PREFERENCES = "options";
    private static final String TRACKER_ID = "trackerId";
    private static final String PUSH_TOKEN = "pushToken";

    private final SharedPreferences _preferences;

    public Storage(Context context) {
        _preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getTrackerId() {
        return _preferences.getString(TRACKER_ID, null);
    }

    /**
     * Returns true only when the value changed.
     */
    public boolean setTrackerId(String value) {
        return set(TRACKER_ID, value);
    }

    public String getPushToken() {
        return _preferences.getString(PUSH_TOKEN, null);
    }

    public boolean setPushToken(String value) {
        return set(PUSH_TOKEN, value);
    }

    private boolean set(String key, String value) {
        String current = _preferences.getString(key, null);
        if (current == null ? value == null : current.equals(value)) return false;
        // commit, so the value is kept even when the process ends right after.
        return _preferences.edit().putString(key, value).commit();
    }
}
