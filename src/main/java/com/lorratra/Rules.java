package com.lorratra;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rules shared by the ad activities.
 */
public class Rules {
    private final AtomicInteger _counter = new AtomicInteger();

    /**
     * A new value on every call, so an activity can tell whether it was started by the latest open.
     */
    public int getAndSet() {
        return _counter.incrementAndGet();
    }

    /**
     * The text put after an activity's title.
     */
    public String getSpace() {
        return " ";
    }
}
