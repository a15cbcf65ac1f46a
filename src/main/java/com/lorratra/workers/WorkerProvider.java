package com.lorratra.workers;

import androidx.work.ListenableWorker;

/**
 * The IWorkerProvider of a worker class and its tag; the interval is the worker's own.
 */
abstract class WorkerProvider implements IWorkerProvider {
    private final Class<? extends ListenableWorker> _workerClass;
    private final String _tag;

    WorkerProvider(Class<? extends ListenableWorker> workerClass, String tag) {
        _workerClass = workerClass;
        _tag = tag;
    }

    @Override
    public Class<? extends ListenableWorker> getWorkerClass() {
        return _workerClass;
    }

    @Override
    public String getTag() {
        return _tag;
    }
}
