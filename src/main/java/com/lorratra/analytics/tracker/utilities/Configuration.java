/*
 * Singleton around a private SharedPreferences file named "configuration". It holds a schema
 * version, an in-game language, an id and token pair, and a random install UID.
 * initialize(Context) must be called before any accessor, because each one uses the preferences
 * field it sets. The string getters and all setters catch exceptions, while getVersion, setVersion
 * and getRandomUID do not. Writes use apply, so new values are visible in memory at once and reach
 * disk asynchronously.
 */
package com.lorratra.analytics.tracker.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Configuration {

    public static final String FLAVOR = "";
    private static Configuration _instance;
    private SharedPreferences _sharedPrefs;

    /**
     * These key strings are what is stored on disk; renaming one makes previously saved values
     * unreachable.
     */
    private static String _configPrefs = "configuration";
    private static String _version = "version";
    private static String _languageInGame = "languageInGame";
    private static String _facebookId = "bo_fb_id";
    private static String _facebookToken = "bo_fb_token";
    private static String _randomUID = "randomUID";

    public static Configuration getInstance() {
        if(_instance == null)
            _instance = new Configuration();
        return _instance;
    }

    public void initialize(Context context) {
        _sharedPrefs = context.getSharedPreferences(_configPrefs, Context.MODE_PRIVATE);
    }

    public int getVersion() {
        // Returns 0 when no version was ever saved, which Migration treats as older than any
        // positive Constants.VERSION.
        return _sharedPrefs.getInt(_version, 0);
    }

    public void setVersion(int value) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putInt(_version, value);
        editor.apply();
    }

    /**
     * The UID is created lazily on first request and persisted, so later calls return the same
     * value until the app's data is cleared.
     */
    public String getRandomUID() {
        String UID = _sharedPrefs.getString(_randomUID, null);
        if(UID != null)
            return UID;

        UID = generateNewUID();
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString(_randomUID, UID);
        editor.apply();
        return UID;
    }

    private String generateNewUID() {
        // Whole epoch seconds, a dash, then a random UUID; for example 1500 seconds gives "1500-"
        // followed by the UUID text.
        return System.currentTimeMillis()/1000 + "-" + UUID.randomUUID().toString();
    }

    public String getLanguageInGame() {
        // Returns null when the key is unset; any exception, such as a call before initialize, is
        // printed and also yields null.
        try {
            return _sharedPrefs.getString(_languageInGame, null);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setLanguageInGame(String value) {
        // Failures are printed and swallowed, so a caller cannot tell whether the value was
        // stored.
        try {
            SharedPreferences.Editor editor = _sharedPrefs.edit();
            editor.putString(_languageInGame, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFacebookId() {
        try {
            return _sharedPrefs.getString(_facebookId, null);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setFacebookId(String value) {
        try {
            SharedPreferences.Editor editor = _sharedPrefs.edit();
            editor.putString(_facebookId, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFacebookToken() {
        try {
            return _sharedPrefs.getString(_facebookToken, null);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setFacebookToken(String value) {
        try {
            SharedPreferences.Editor editor = _sharedPrefs.edit();
            editor.putString(_facebookToken, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
