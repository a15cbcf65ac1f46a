package com.lorratra.analytics.tracker.utilities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorratra.Ads;
import com.lorratra.LocalServer;
import com.lorratra.analytics.tracker.AnalyticTracker;
import com.lorratra.analytics.tracker.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    @Test
    public void installReferrerTravelsInAppOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_medium=test"));
        shadowOf(Looper.getMainLooper()).idle();

        try (LocalServer server = new LocalServer(0)) {
            Ads.getSettings().analyticTrackerUrl = server.url(LocalServer.TRACKER);
            AnalyticTracker.appOpen(app, "app-1", "user-1");
            long deadline = System.currentTimeMillis() + 10_000;
            List<Map<String, Object>> appOpen;
            while ((appOpen = server.events(Events.APP_OPEN.name)).isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals("utm_source=store&utm_medium=test", appOpen.get(0).get("bo_Referrer"));
        }
    }
}
