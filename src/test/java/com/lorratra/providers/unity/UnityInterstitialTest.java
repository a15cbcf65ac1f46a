package com.lorratra.providers.unity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.lifetimes.Lifetime;
import com.lorratra.Ads;
import com.lorratra.ads.AdProvider;
import com.lorratra.ads.IAdListener;
import com.lorratra.utils.ErrorCode;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityInterstitialTest {

    @After
    public void cancelWork() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
    }

    @Test
    public void loadOpensActivityThatReportsLoadedAndShowsThePlacement() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class);
        Ads.getSettings().unity.gameID = "game-1";
        Ads.getSettings().unity.placements.interstitial = "video";
        UnityInterstitial provider = Ads.get(app).resolve(UnityInterstitial.class);
        final List<String> reports = new ArrayList<>();
        Unity.subscribe(Lifetime.Eternal, new Unity.UnityAdsExtendedListener() {
            @Override
            public void onUnityAdsStart(String placementId) {
                reports.add("start " + placementId);
            }
        });

        provider.load(Lifetime.Eternal, report(provider, "first", reports));
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(UnityInterstitialActivity.class, started).setup();
        idle();
        assertEquals(List.of("first loaded", "start video"), reports);

        // An ad that gets ready while the activity is paused shows when it resumes.
        reports.clear();
        provider.load(Lifetime.Eternal, report(provider, "paused", reports));
        ActivityController<UnityInterstitialActivity> paused = Robolectric
                .buildActivity(UnityInterstitialActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause();
        idle();
        assertEquals(List.of("paused loaded"), reports);
        paused.resume();
        idle();
        assertEquals(List.of("paused loaded", "start video"), reports);

        // Of two opens, the latest one's listener is served, even when the earlier caller's
        // lifetime ends and its activity exits.
        reports.clear();
        Lifetime.Definition earlier = Lifetime.Eternal.define();
        provider.load(earlier.getLifetime(), report(provider, "earlier", reports));
        provider.load(Lifetime.Eternal, report(provider, "latest", reports));
        earlier.terminate();
        Intent latest = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(UnityInterstitialActivity.class, shadowOf(app).getNextStartedActivity()).create().destroy();
        Robolectric.buildActivity(UnityInterstitialActivity.class, latest).setup();
        idle();
        assertEquals(List.of("latest loaded", "start video"), reports);

        // Another placement ready first: the load fails and ends there.
        reports.clear();
        UnityAds.isReady("other");
        provider.load(Lifetime.Eternal, report(provider, "other", reports));
        UnityInterstitialActivity other = Robolectric
                .buildActivity(UnityInterstitialActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(List.of("other fail " + ErrorCode.UNITY_PLACEMENT_NOT_EQUAL.message), reports);
        assertTrue(other.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static IAdListener report(final AdProvider provider, final String name, final List<String> reports) {
        return new IAdListener() {
            @Override
            public void onLoaded(AdProvider loaded) {
                reports.add(name + (loaded == provider ? " loaded" : " loaded another"));
            }

            @Override
            public void onFail(AdProvider sender, String message, int code) {
                reports.add(name + " fail " + message);
            }
        };
    }
}
