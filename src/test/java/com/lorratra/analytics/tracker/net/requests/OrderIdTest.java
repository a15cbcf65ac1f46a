package com.lorratra.analytics.tracker.net.requests;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderIdTest {

    @Test
    public void orderIsKeptAcrossRunsAndWrapsToZero() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = app.getSharedPreferences(OrderId.ORDER_KEY, Context.MODE_PRIVATE);
        OrderId.initialize(app);
        assertEquals(1, OrderId.nextOrder());
        assertEquals(2, OrderId.nextOrder());
        awaitSaved(preferences, 2);

        // The next run goes on from the saved order.
        OrderId.initialize(app);
        assertEquals(2, OrderId.currentOrder());
        assertEquals(3, OrderId.nextOrder());
        awaitSaved(preferences, 3);

        preferences.edit().putInt(OrderId.ORDER_KEY, Integer.MAX_VALUE).commit();
        OrderId.initialize(app);
        assertEquals(0, OrderId.nextOrder());
    }

    private static void awaitSaved(SharedPreferences preferences, int order) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5_000;
        while (preferences.getInt(OrderId.ORDER_KEY, 0) != order && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }
}
