package com.lorratra.analytics.tracker.utilities;

import android.app.ActivityManager;
import android.content.Context;

public class OpenGLUtils {

    /**
     * The OpenGL ES version the device supports, such as "3.2".
     */
    public static String getOpenGLVersion(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().getGlEsVersion();
    }
}
