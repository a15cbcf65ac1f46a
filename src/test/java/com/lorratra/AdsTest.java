/*
 * Robolectric test of library start-up. It runs the androidx.startup provider, then checks that
 * Ads.get returns one shared instance and that resolve returns the same controller each time. It
 * also checks that the Unity interstitial provider is initialized and that three workers are
 * queued under WorkerController.TAG.
 */
package com.lorratra;

import android.app.Application;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lorratra.controllers.WorkerController;
import com.lorratra.providers.unity.UnityInterstitial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Cancels all work after each test so workers queued here don't add to the next test's
     * WorkManager counts.
     */
    @After
    public void cancelWork() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
    }

    @Test
    public void startCreatesControllersProviderAndPeriodicWorkers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What Android does at app start for the manifest's provider.
        Robolectric.setupContentProvider(InitializationProvider.class);

        Ads ads = Ads.get(app);

        assertSame(ads, Ads.get(app));
        assertSame(ads.resolve(WorkerController.class), ads.resolve(WorkerController.class));
        assertTrue(ads.resolve(UnityInterstitial.class).isInitialized());
        List<WorkInfo> workers = WorkManager.getInstance(app).getWorkInfosByTag(WorkerController.TAG).get();
        // A worker may already have started when checked, so RUNNING is accepted alongside
        // ENQUEUED.
        assertEquals(3, workers.size());
        for (WorkInfo info : workers) {
            assertTrue(info.getState() == WorkInfo.State.ENQUEUED || info.getState() == WorkInfo.State.RUNNING);
        }
    }
}
