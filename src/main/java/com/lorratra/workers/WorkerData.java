package com.lorratra.workers;

import androidx.work.ListenableWorker;

import java.util.UUID;

/**
 * WorkerController's record of one enqueued periodic worker.
 */
public class WorkerData {
    public UUID id;
    public Class<? extends ListenableWorker> workerClass;
    public long intervalSeconds;
    public String tag;
    public boolean needToRecreate;
}
