/*
 * Robolectric test that sends an app-open and a custom event through AnalyticTracker to a
 * LocalServer and decodes what arrives. It checks that both carry the app and user ids, share a
 * session with consecutive orders, and keep string, integer and double params intact. It also
 * checks that the init listener fires once, on the main thread. Setting the same tracker id twice
 * must give one settings-update event, and the device metadata is read after the server closes.
 */
package com.lorratra.analytics.tracker;

import android.app.Application;
import android.os.Looper;

import com.lorratra.Ads;
import com.lorratra.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticTrackerTest {

    @Test
    public void eventsReachTrackerAndChangedSettingsAreSentOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before appOpen so the process already counts as foreground when the first event is
        // sent.
        Host.setForeground(app, true);
        final List<String> initialized = new ArrayList<>();
        // Port 0 gives a free port; the try closes the server before the metadata checks, which
        // need no network.
        try (LocalServer server = new LocalServer(0)) {
            Ads.getSettings().analyticTrackerUrl = server.url(LocalServer.TRACKER);
            // Records each result together with whether it ran on the main looper, for the
            // exact-list check below.
            AnalyticTracker.setListener(result -> initialized.add(result + " " + (Looper.myLooper() == Looper.getMainLooper())));

            AnalyticTracker.appOpen(app, "app-1");
            AnalyticTracker.setUserId("user-1");
            // The title mixes an ampersand and quotes, which must survive both URL encoding and
            // JSON escaping.
            AnalyticTracker.sendEvent("Level", new Params().putString("title", "first & \"best\"").putInteger("score", 3).putDouble("x", 1.5));
            // Waits only for Level, sent after the app-open; the next lines then expect exactly
            // those two events.
            List<Map<String, Object>> level = Host.awaitEvents(server, "Level", 1, 10_000);

            List<Map<String, Object>> events = server.events();
            assertEquals(2, events.size());
            Map<String, Object> appOpen = events.get(0);
            assertEquals(Events.APP_OPEN.name, appOpen.get("bo_Name"));
            assertEquals(app.getPackageName(), appOpen.get("bo_BundleId"));
            Map<String, Object> event = level.get(0);
            for (Map<String, Object> sent : events) {
                assertEquals("app-1", sent.get("AppId"));
                assertEquals("user-1", sent.get("bo_GameUserId"));
            }
            assertNotNull(event.get("bo_SessionId"));
            assertEquals(appOpen.get("bo_SessionId"), event.get("bo_SessionId"));
            // The order goes up by one from the app-open to the next event of the same session.
            assertEquals((Integer) appOpen.get("bo_Order") + 1, event.get("bo_Order"));
            assertEquals("first & \"best\"", event.get("title"));
            assertEquals(3, event.get("score"));
            assertEquals(1.5, event.get("x"));
            assertTrue(AnalyticTracker.isInitialized());
            // Exactly one listener call, with result true, made on the main looper.
            assertEquals(List.of("true true"), initialized);

            AnalyticTracker.setTrackerId("tracker-1");
            List<Map<String, Object>> updates = Host.awaitEvents(server, Events.UPDATE_SETTING.name, 1, 10_000);
            assertEquals(1, updates.size());
            assertEquals("tracker-1", updates.get(0).get("bo_TrackerId"));
            AnalyticTracker.setTrackerId("tracker-1");
            // Waits 3 s for a second update that must not come: setting the same id again sends
            // nothing.
            assertEquals(1, Host.awaitEvents(server, Events.UPDATE_SETTING.name, 2, 3_000).size());
        }

        JSONObject metadata = AnalyticTracker.getDeviceInfoHelper().createMetadata();
        assertEquals(app.getPackageName(), metadata.get("app_id"));
        assertEquals("app-1", metadata.get("app_name"));
        // The last key: every device key before it was put without a failure.
        assertEquals(com.lorratra.analytics.tracker.Constants.SDK_VERSION, metadata.get("sdk_version"));
    }
}
