package com.lorratra.controllers;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.lorratra.Ads;
import com.lorratra.workers.FetchRemoteWorker;
import com.lorratra.workers.FetchWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        // The host's WorkManager answers on the calling thread (an in-memory database allows the
        // main thread), so every status query has finished before restore reads it.
        Configuration configuration = new Configuration.Builder().setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(Runnable::run), true));
        WorkerController controller = Ads.get(app).resolve(WorkerController.class);
        WorkManager workManager = WorkManager.getInstance(app);
        for (String tag : new String[] {FetchWorker.TAG_FETCH, FetchRemoteWorker.TAG_FETCH_REMOTE}) {
            assertTrue(isAlive(workManager.getWorkInfosByTag(tag).get().get(0)));
        }

        UUID fetch = workManager.getWorkInfosByTag(FetchWorker.TAG_FETCH).get().get(0).getId();
        UUID remote = workManager.getWorkInfosByTag(FetchRemoteWorker.TAG_FETCH_REMOTE).get().get(0).getId();
        workManager.cancelWorkById(fetch).getResult().get();
        controller.restore();
        List<WorkInfo> alive = alive(workManager.getWorkInfosByTag(FetchWorker.TAG_FETCH).get());
        assertEquals(1, alive.size());
        assertNotEquals(fetch, alive.get(0).getId());
        assertEquals(3, alive(workManager.getWorkInfosByTag(WorkerController.TAG).get()).size());
        // A healthy worker is left as it is.
        assertEquals(remote, workManager.getWorkInfosByTag(FetchRemoteWorker.TAG_FETCH_REMOTE).get().get(0).getId());

        // A new fetch-remote interval replaces that worker once, with the new interval.
        controller.setFetchRemoteIntervalSeconds(7200);
        controller.restore();
        remote = alive(workManager.getWorkInfosByTag(FetchRemoteWorker.TAG_FETCH_REMOTE).get()).get(0).getId();
        WorkManagerImpl impl = (WorkManagerImpl) workManager;
        assertEquals(7200_000L, impl.getWorkDatabase().workSpecDao().getWorkSpec(remote.toString()).intervalDuration);
        controller.setFetchRemoteIntervalSeconds(7200);
        controller.restore();
        assertEquals(remote, alive(workManager.getWorkInfosByTag(FetchRemoteWorker.TAG_FETCH_REMOTE).get()).get(0).getId());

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
