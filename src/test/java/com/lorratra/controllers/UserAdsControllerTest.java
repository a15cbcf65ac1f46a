package com.lorratra.controllers;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.lifetimes.Lifetime;
import com.lorratra.Ads;
import com.lorratra.LocalServer;
import com.lorratra.analytics.tracker.AnalyticTracker;
import com.lorratra.analytics.tracker.Events;
import com.lorratra.providers.unity.Unity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAdsControllerTest {
    private final List<String> unityStarts = new ArrayList<>();

    @After
    public void cancelWork() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
    }

    @Test
    public void showNextRotatesFacebookAdMobUnity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Ads.getSettings().facebook.placements.interstitial = "fb-placement";
        Ads.getSettings().adMob.placements.interstitial = "admob-unit";
        Ads.getSettings().unity.gameID = "game-1";
        Ads.getSettings().unity.placements.interstitial = "video";
        Unity.subscribe(Lifetime.Eternal, new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                unityStarts.add(placementId);
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            }
        });
        try (LocalServer server = new LocalServer(0)) {
            Ads.getSettings().analyticTrackerUrl = server.url(LocalServer.TRACKER);
            AnalyticTracker.appOpen(app, "app-1", "user-1");
            Robolectric.setupContentProvider(InitializationProvider.class);
            UserAdsController controller = Ads.get(app).resolve(UserAdsController.class);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            controller.showNext(activity);
            assertEquals(List.of("facebook"), await(server, Events.Ads.AD_SHOW, 1));
            controller.showNext(activity);
            assertEquals(List.of("facebook", "admob"), await(server, Events.Ads.AD_SHOW, 2));
            controller.showNext(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(List.of("video"), unityStarts);
            controller.showNext(activity);
            assertEquals(List.of("facebook", "admob", "facebook"), await(server, Events.Ads.AD_SHOW, 3));

            // A placement Audience Network can't fill: an error for facebook, no show.
            Ads.getSettings().facebook.placements.interstitial = "";
            controller.showFacebook();
            assertEquals(List.of("facebook"), await(server, Events.Ads.AD_ERROR, 1));
            assertEquals(3, await(server, Events.Ads.AD_SHOW, 4).size());
        }
    }

    /**
     * The platforms of the tracker's events of that kind, once there are that many or after a
     * while.
     */
    private static List<Object> await(LocalServer server, Events.Ads kind, int count) throws Exception {
        List<Object> platforms = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 5_000;
        while (platforms.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            platforms.clear();
            for (Map<String, Object> event : server.events(kind.name)) platforms.add(event.get("platformName"));
        }
        return platforms;
    }
}
