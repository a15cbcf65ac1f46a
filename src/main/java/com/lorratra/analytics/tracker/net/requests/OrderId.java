package com.lorratra.analytics.tracker.net.requests;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Process-wide counter kept in SharedPreferences. initialize must run before nextOrder, because
 * load creates the editor and the executor.
 */
public class OrderId {
    public int orderId;
    private SharedPreferences sharedPrefs;
    public SharedPreferences.Editor editor;
    public static String ORDER_KEY = "orderId";

    private ExecutorService service;
    ArrayList<Future<?>> saveTasks = new ArrayList<>();

    private Context context;

    private static OrderId instance;
    public static OrderId getInstance() {
        if(instance == null) {
            instance = new OrderId();
        }
        return instance;
    }

    public static synchronized int currentOrder() {
        return getInstance().getCurrentOrder();
    }

    /**
     * Synchronized on the class, so two increments never interleave.
     */
    public static synchronized int nextOrder() {
        return getInstance().getNextOrder();
    }

    public static void initialize(Context context) {
        getInstance().context = context;
        getInstance().load();
    }

    private int getCurrentOrder() {
        return orderId;
    }

    private int getNextOrder() {
        // Wraps from Integer.MAX_VALUE back to 0 instead of overflowing to a negative value.
        if(orderId == Integer.MAX_VALUE) {
            orderId = 0;
        }
        else {
            orderId++;
        }
        save();
        return orderId;
    }

    private void load() {
        sharedPrefs = context.getSharedPreferences(ORDER_KEY, Context.MODE_PRIVATE);
        if(sharedPrefs != null) {
            editor = sharedPrefs.edit();
            orderId = sharedPrefs.getInt(ORDER_KEY, 0);
        }
        else {
            orderId = 0;
        }
        service = Executors.newSingleThreadExecutor();
    }

    private void save() {

        // skip scheduling while a previous save has not yet read orderId; that save writes the newest value
        if(!saveTasks.isEmpty()) {
            return;
        }
        saveTasks.add(service.submit(new Runnable() {
            @Override
            public void run() {
                // Reads orderId when the task runs, not when it was submitted. It leaves the list under
                // nextOrder's lock, so an increment after this read schedules a save of its own.
                synchronized (OrderId.class) {
                    saveTasks.clear();
                    editor.putInt(ORDER_KEY, orderId);
                }
                editor.apply();
            }
        }));
    }
}
