package com.lorratra.analytics.tracker;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lorratra.LocalServer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host app and Android do around the tracker in its tests.
 */
class Host {

    /**
     * Puts the app's process in or out of the foreground.
     */
    static void setForeground(Application app, boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = foreground
                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Waits, running the main looper, until the server has that many events of the name.
     */
    static List<Map<String, Object>> awaitEvents(LocalServer server, String name, int count, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (server.events(name).size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return server.events(name);
    }
}
