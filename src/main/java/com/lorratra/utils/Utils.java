/*
 * Static helpers used across the library: integer comparators for sorting, runners that swallow
 * throws, main-thread scheduling bound to a Lifetime, and device and package queries.
 * delayInMainThread posts a delayed task and registers its removal on the lifetime.
 * terminateAfterDelay builds on it, so a lifetime ends itself after the delay unless something
 * ends it first.
 */
package com.lorratra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.PowerManager;

import com.lifetimes.Lifetime;

public class Utils {
    private static final AdLog _log = AdLog.get(Utils.class);

    /**
     * Ascending order for sorting.
     */
    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    /**
     * Descending order for sorting.
     */
    public static int compareInvert(int a, int b) {
        // Arguments swapped: compareInvert(1, 2) is positive, so 2 sorts ahead of 1.
        return Integer.compare(b, a);
    }

    public static void safe(Runnable runnable) {
        safe(runnable, _log);
    }

    /**
     * Runs the runnable; a throw is logged and goes no further.
     */
    public static void safe(Runnable runnable, AdLog log) {
        try {
            runnable.run();
        }
        catch (Throwable e) {
            e.printStackTrace();
            log.e(e.getMessage());
        }
    }

    /**
     * The run is dropped when the lifetime ends before the delay is over.
     */
    public static void delayInMainThread(Context context, final Lifetime lifetime, final Runnable runnable, long millis) {
        // The handler is bound to the main looper whatever thread calls this, so the runnable
        // always runs on the main thread.
        final Handler handler = new Handler(context.getMainLooper());
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // Second guard beside the removal below: once the lifetime is terminated the
                // runnable is skipped even if the post still fires.
                if (!lifetime.isTerminated()) {
                    runnable.run();
                }
            }
        };
        handler.postDelayed(task, millis);
        // Ending the lifetime removes the pending post, so a lifetime that ends before the delay
        // drops the run.
        lifetime.add(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(task);
            }
        });
    }

    public static void runInMainThread(Context context, Runnable runnable) {
        new Handler(context.getMainLooper()).post(runnable);
    }

    public static void terminateAfterDelay(Context context, final Lifetime.Definition definition, long millis) {
        // Uses the definition's own lifetime, so terminating it early cancels this delayed
        // terminate instead of running it afterwards.
        delayInMainThread(context, definition.getLifetime(), new Runnable() {
            @Override
            public void run() {
                definition.terminate();
            }
        }, millis);
    }

    public static long secondsToMillis(long seconds) {
        // For example, 30 seconds gives 30000; the multiply is done in long.
        return seconds * 1000L;
    }

    /**
     * The host app's package info, or null when it can't be read.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package info; a failure such as the package not
            // being found is logged and gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (Exception e) {
            _log.e(e.getMessage());
            return null;
        }
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the device is awake for the user; a missing service counts
        // as screen off.
        return powerManager != null && powerManager.isInteractive();
    }
}
