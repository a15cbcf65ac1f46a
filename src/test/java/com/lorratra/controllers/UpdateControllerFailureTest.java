package com.lorratra.controllers;

import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.lorratra.Ads;
import com.lorratra.LocalServer;
import com.lorratra.utils.VersionListener;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerFailureTest {
    private final List<String> results = new ArrayList<>();
    private final VersionListener listener = new VersionListener() {
        @Override
        public void onSuccess(Update update) {
            results.add("success");
        }

        @Override
        public void onFail() {
            results.add("fail");
        }
    };

    @After
    public void cancelWork() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
    }

    @Test
    public void eachFailureReportsOnFailOnce() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        try (LocalServer server = new LocalServer(0)
                .answer("/missing", 404, "")
                .answer("/text", 200, "7 beta")
                .answer("/slow", exchange -> {
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    exchange.sendResponseHeaders(200, 1);
                    exchange.getResponseBody().write('7');
                    exchange.close();
                })) {
            Robolectric.setupContentProvider(InitializationProvider.class);
            UpdateController controller = Ads.get(RuntimeEnvironment.getApplication()).resolve(UpdateController.class);
            for (String url : new String[] {null, server.url("/missing"), server.url("/text")}) {
                Ads.getSettings().checkVersionUrl = url;
                controller.checkUpdateByUrl(listener, 5);
                long deadline = System.currentTimeMillis() + 10_000;
                int count = results.size();
                while (results.size() == count && System.currentTimeMillis() < deadline) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }

            // The timeout fires first; the answer that comes after it reaches no one.
            Ads.getSettings().checkVersionUrl = server.url("/slow");
            controller.checkUpdateByUrl(listener, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            release.countDown();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }

        assertEquals(List.of("fail", "fail", "fail", "fail"), results);
    }
}
