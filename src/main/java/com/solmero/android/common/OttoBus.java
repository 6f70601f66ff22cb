package com.solmero.android.common;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 全局事件总线（Otto）。事件总是在主线程上分发。
 */
public class OttoBus {
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void register(Object subscriber) {
        bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    /**
     * Posts the event on the main thread: at once when called there, otherwise through the main
     * looper.
     */
    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainHandler.post(() -> bus.post(event));
        }
    }

    /**
     * Posts an Intent with the given action; the event string, if any, goes in the extra "event".
     */
    public static void post(String action, String event) {
        post(new Intent(action).putExtra("event", event));
    }
}
