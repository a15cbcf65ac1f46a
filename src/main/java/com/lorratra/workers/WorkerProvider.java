package com.lorratra.workers;

import androidx.work.ListenableWorker;

import com.lorratra.controllers.StorageController;

import java.util.function.ToLongFunction;

/**
 * The IWorkerProvider of a worker class whose interval is one of StorageController's.
 */
class WorkerProvider implements IWorkerProvider {
    private final Class<? extends ListenableWorker> _workerClass;
    private final String _tag;
    private final ToLongFunction<StorageController> _interval;

    WorkerProvider(Class<? extends ListenableWorker> workerClass, String tag, ToLongFunction<StorageController> interval) {
        _workerClass = workerClass;
        _tag = tag;
        _interval = interval;
    }

    @Override
    public Class<? extends ListenableWorker> getWorkerClass() {
        return _workerClass;
    }

    @Override
    public long getIntervalSeconds(StorageController storage) {
        return _interval.applyAsLong(storage);
    }

    @Override
    public String getTag() {
        return _tag;
    }
}
