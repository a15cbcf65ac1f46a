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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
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

        provider.load(Lifetime.Eternal, new IAdListener() {
            @Override
            public void onLoaded(AdProvider loaded) {
                reports.add("loaded " + (loaded == provider));
            }

            @Override
            public void onFail(AdProvider sender, String message, int code) {
                reports.add("fail " + message);
            }
        });
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(UnityInterstitialActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(List.of("loaded true", "start video"), reports);
    }
}
