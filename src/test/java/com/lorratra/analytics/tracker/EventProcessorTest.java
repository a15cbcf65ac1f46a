package com.lorratra.analytics.tracker;

import android.app.Application;

import com.lorratra.Ads;
import com.lorratra.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventProcessorTest {

    @Test
    public void eventSavedWhileTrackerIsDownArrivesOnceItIsUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.setForeground(app, true);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Ads.getSettings().analyticTrackerUrl = "http://127.0.0.1:" + port + LocalServer.TRACKER;
        // An earlier run left an empty line and an entry that can't be parsed ahead of the queue:
        // both are passed over, and the queue goes on.
        try (FileOutputStream saved = new FileOutputStream(new File(app.getFilesDir(), "Events.txt"))) {
            saved.write("\nnot an event\n".getBytes());
        }

        AnalyticTracker.appOpen(app, "app-1", "user-1");
        Thread.sleep(1500);
        try (LocalServer server = new LocalServer(port)) {
            assertEquals(1, Host.awaitEvents(server, Events.APP_OPEN.name, 1, 15_000).size());
        }
    }
}
