package com.lorratra.controllers;

import android.app.Application;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lorratra.Ads;
import com.lorratra.workers.FetchRemoteWorker;
import com.lorratra.workers.FetchWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorkerControllerTest {

    @After
    public void cancelWork() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
    }

    @Test
    public void restoresDeadWorkersAndKeepsOneAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class);
        WorkerController controller = Ads.get(app).resolve(WorkerController.class);
        WorkManager workManager = WorkManager.getInstance(app);
        for (String tag : new String[] {FetchWorker.TAG_FETCH, FetchRemoteWorker.TAG_FETCH_REMOTE}) {
            assertTrue(isAlive(workManager.getWorkInfosByTag(tag).get().get(0)));
        }

        UUID fetch = workManager.getWorkInfosByTag(FetchWorker.TAG_FETCH).get().get(0).getId();
        workManager.cancelWorkById(fetch).getResult().get();
        controller.restore();
        List<WorkInfo> alive = alive(workManager.getWorkInfosByTag(FetchWorker.TAG_FETCH).get());
        assertEquals(1, alive.size());
        assertNotEquals(fetch, alive.get(0).getId());
        assertEquals(3, alive(workManager.getWorkInfosByTag(WorkerController.TAG).get()).size());

        controller.schedule();
        controller.schedule();
        assertEquals(1, alive(workManager.getWorkInfosByTag(WorkerController.TAG_TIMEOUT).get()).size());
        controller.cancelWorker();
        long deadline = System.currentTimeMillis() + 5_000;
        while (!alive(workManager.getWorkInfosByTag(WorkerController.TAG_TIMEOUT).get()).isEmpty()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(0, alive(workManager.getWorkInfosByTag(WorkerController.TAG_TIMEOUT).get()).size());
    }

    private static boolean isAlive(WorkInfo info) {
        return info.getState() == WorkInfo.State.ENQUEUED || info.getState() == WorkInfo.State.RUNNING;
    }

    private static List<WorkInfo> alive(List<WorkInfo> infos) {
        infos.removeIf(info -> !isAlive(info));
        return infos;
    }
}
