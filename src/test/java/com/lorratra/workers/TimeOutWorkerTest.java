package com.lorratra.workers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lorratra.Ads;
import com.lorratra.controllers.StorageController;
import com.lorratra.controllers.WorkerController;
import com.lorratra.providers.unity.UnityInterstitial;
import com.lorratra.providers.unity.UnityInterstitialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeOutWorkerTest {

    @After
    public void cancelWork() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
    }

    @Test
    public void alarmLoadsTopEnabledProviderAndSchedulesNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class);
        Ads ads = Ads.get(app);

        runAlarm(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, scheduled(app));

        UnityInterstitial unity = ads.resolve(UnityInterstitial.class);
        ads.resolve(StorageController.class).setProviderEnable(unity.getId(), true);
        runAlarm(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityInterstitialActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, scheduled(app));
    }

    private static void runAlarm(Application app) throws Exception {
        OneTimeWorkRequest alarm = OneTimeWorkRequest.from(TimeOutWorker.class);
        WorkManager.getInstance(app).enqueue(alarm).getResult().get();
        long deadline = System.currentTimeMillis() + 10_000;
        while (!WorkManager.getInstance(app).getWorkInfoById(alarm.getId()).get().getState().isFinished()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(alarm.getId()).get().getState());
    }

    /**
     * The alarms waiting to go off.
     */
    private static int scheduled(Application app) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(WorkerController.TAG_TIMEOUT).get();
        infos.removeIf(info -> info.getState() != WorkInfo.State.ENQUEUED);
        return infos.size();
    }
}
