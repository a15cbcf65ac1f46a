package com.lorratra.providers.unity;

import android.app.Application;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.lifetimes.Lifetime;
import com.lorratra.Ads;
import com.lorratra.ads.AdProvider;
import com.lorratra.ads.IAdListener;
import com.lorratra.controllers.StorageController;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityInterstitialFailureTest {

    @After
    public void cancelWork() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
    }

    @Test
    public void emptyGameIdFailsAfterTwentyTriesAndDisabledProviderFinishesAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class);
        Ads.getSettings().unity.gameID = "";
        Ads.getSettings().unity.placements.interstitial = "video";
        final List<String> failures = new ArrayList<>();
        Ads.get(app).resolve(UnityInterstitial.class).load(Lifetime.Eternal, new IAdListener() {
            @Override
            public void onLoaded(AdProvider provider) {
                failures.add("loaded");
            }

            @Override
            public void onFail(AdProvider sender, String message, int code) {
                failures.add(message + " " + code);
            }
        });
        UnityInterstitialActivity activity = Robolectric
                .buildActivity(UnityInterstitialActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        UnityAds.UnityAdsError error = UnityAds.UnityAdsError.INITIALIZE_FAILED;
        assertEquals(List.of(error.name() + " " + error.ordinal()), failures);
        assertTrue(activity.isFinishing());

        // A provider disabled while the screen is on closes its activity at once.
        UnityInterstitial provider = Ads.get(app).resolve(UnityInterstitial.class);
        Ads.get(app).resolve(StorageController.class).setProviderDisabledWhenScreenIsOn(provider.getId(), true);
        provider.load(Lifetime.Eternal, null);
        assertTrue(Robolectric.buildActivity(UnityInterstitialActivity.class, shadowOf(app).getNextStartedActivity())
                .create().get().isFinishing());
    }
}
