/*
 * Defines a periodic worker whose interval is StorageController's watch-dog setting and whose run
 * resolves WorkerController from the Ads instance of the application context and calls restore.
 * The provider gives WorkerController this class and TAG_WATCH_DOG.
 */
package com.lorratra.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lorratra.Ads;
import com.lorratra.Constants;
import com.lorratra.controllers.StorageController;
import com.lorratra.controllers.WorkerController;
import com.lorratra.utils.AdLog;

/**
 * Brings back the periodic workers that are no longer alive.
 */
public class WatchDogWorker extends Worker {
    public static final String TAG_WATCH_DOG = Constants.getNamespace("watchDogWorker");
    private static final AdLog _log = AdLog.get(WatchDogWorker.class);

    public WatchDogWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static IWorkerProvider getProvider() {
        return new WorkerProvider(WatchDogWorker.class, TAG_WATCH_DOG) {
            @Override
            public long getIntervalSeconds(StorageController storage) {
                return storage.getWatchDogIntervalSeconds();
            }
        };
    }

    @NonNull
    @Override
    public Result doWork() {
        _log.v("doWork");
        // Success is returned whatever restore brought back; an exception from restore would fail
        // the run instead.
        Ads.get(getApplicationContext()).resolve(WorkerController.class).restore();
        return Result.success();
    }
}
