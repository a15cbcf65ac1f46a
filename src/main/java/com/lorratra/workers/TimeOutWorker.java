/*
 * doWork picks a provider with weighting off, starts its load on the Ads lifetime, and then asks
 * WorkerController to schedule, so each run sets up the following one. The load's result only
 * reaches the logs, and doWork returns success without waiting for it.
 */
package com.lorratra.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lorratra.Ads;
import com.lorratra.ads.AdProvider;
import com.lorratra.ads.IAdListener;
import com.lorratra.controllers.WorkerController;
import com.lorratra.utils.AdLog;

/**
 * The alarm: loads the enabled provider of top priority, then schedules the next alarm.
 */
public class TimeOutWorker extends Worker {
    private static final AdLog _log = AdLog.get(TimeOutWorker.class);

    public TimeOutWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        _log.v("doWork");
        Ads ads = Ads.get(getApplicationContext());
        // false turns off weighted drawing, so the highest stored priority wins, the earliest on a
        // tie; null when no provider is enabled.
        AdProvider provider = AdProvider.getTopProvider(ads.getEnabledProviders(), false);
        if (provider != null) {
            _log.v("load: " + provider.getId());
            // The load is tied to the Ads lifetime, not to this worker, and may finish after
            // doWork has returned.
            provider.load(ads.getLifetime(), new IAdListener() {
                @Override
                public void onLoaded(AdProvider provider) {
                    _log.v("onLoaded: " + provider.getId());
                }

                @Override
                public void onFail(AdProvider sender, String message, int code) {
                    _log.w("onFail: " + sender.getId() + ", " + message + ", code: " + code);
                }
            });
        }
        // Runs whether or not a provider was found, so the chain of runs goes on even with nothing
        // to load.
        ads.resolve(WorkerController.class).schedule();
        return Result.success();
    }
}
