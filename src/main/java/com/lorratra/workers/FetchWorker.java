/*
 * Declares a periodic worker for WorkerController: getProvider pairs this class with TAG_FETCH and
 * reads the interval from StorageController's fetch setting on each call. doWork logs and returns
 * success, so a run never fails or retries.
 */
package com.lorratra.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lorratra.Constants;
import com.lorratra.controllers.StorageController;
import com.lorratra.utils.AdLog;

public class FetchWorker extends Worker {
    public static final String TAG_FETCH = Constants.getNamespace("fetchWorker");
    private static final AdLog _log = AdLog.get(FetchWorker.class);

    public FetchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static IWorkerProvider getProvider() {
        // Reading storage inside getIntervalSeconds means a changed stored interval is seen the
        // next time the provider is queried.
        return new WorkerProvider(FetchWorker.class, TAG_FETCH) {
            @Override
            public long getIntervalSeconds(StorageController storage) {
                return storage.getFetchIntervalSeconds();
            }
        };
    }

    /**
     * Nothing in the library says what to fetch yet, so the run only logs and succeeds.
     */
    @NonNull
    @Override
    public Result doWork() {
        _log.v("doWork");
        return Result.success();
    }
}
