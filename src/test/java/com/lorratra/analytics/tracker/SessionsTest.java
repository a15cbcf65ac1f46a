package com.lorratra.analytics.tracker;

import android.app.Application;

import com.lorratra.Ads;
import com.lorratra.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    @Test
    public void leavingForegroundFinishesSessionAndComingBackStartsNewOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.setForeground(app, true);
        try (LocalServer server = new LocalServer(0)) {
            Ads.getSettings().analyticTrackerUrl = server.url(LocalServer.TRACKER);
            AnalyticTracker.appOpen(app, "app-1", "user-1");
            Object session = Host.awaitEvents(server, Events.APP_OPEN.name, 1, 10_000).get(0).get("bo_SessionId");
            assertNotNull(session);

            Host.setForeground(app, false);
            List<Map<String, Object>> finished = Host.awaitEvents(server, Events.SESSION_FINISHED.name, 1, 10_000);
            assertEquals(1, finished.size());
            assertEquals(session, finished.get(0).get("bo_SessionId"));
            long start = ((Integer) finished.get(0).get("Start")).longValue();
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - start) < 60);
            assertTrue((Integer) finished.get(0).get("Duration") >= 0);

            Host.setForeground(app, true);
            AnalyticTracker.sendEvent("Back");
            Object next = Host.awaitEvents(server, "Back", 1, 10_000).get(0).get("bo_SessionId");
            assertNotNull(next);
            assertNotEquals(session, next);
        }
    }
}
