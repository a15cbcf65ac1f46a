package com.lorratra.workers;

import androidx.work.ListenableWorker;

import com.lorratra.controllers.StorageController;

/**
 * What WorkerController needs to enqueue one periodic worker.
 */
public interface IWorkerProvider {
    Class<? extends ListenableWorker> getWorkerClass();

    long getIntervalSeconds(StorageController storage);

    String getTag();
}
