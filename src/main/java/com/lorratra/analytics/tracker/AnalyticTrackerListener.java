package com.lorratra.analytics.tracker;

/**
 * AnalyticTracker only ever calls this with true, on the main thread.
 */
public interface AnalyticTrackerListener {
    void onInitialize(boolean result);
}
