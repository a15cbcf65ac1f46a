package com.lorratra.utils;

import android.util.Log;

/**
 * android.util.Log under the class name as tag; a nested log appends its name.
 */
public class AdLog {
    private final String _tag;

    private AdLog(String tag) {
        _tag = tag;
    }

    public static AdLog get(Class<?> type) {
        return new AdLog(type.getSimpleName());
    }

    public AdLog nested(Class<?> type) {
        return nested(type.getSimpleName());
    }

    public AdLog nested(String name) {
        return new AdLog(_tag + "." + name);
    }

    // Messages are often exception messages, which may be null; Log rejects a null message.
    public void v(String message) {
        Log.v(_tag, String.valueOf(message));
    }

    public void i(String message) {
        Log.i(_tag, String.valueOf(message));
    }

    public void w(String message) {
        Log.w(_tag, String.valueOf(message));
    }

    public void e(String message) {
        Log.e(_tag, String.valueOf(message));
    }
}
