package com.ralsadex.launcherpro.common.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The main thread's handler and one background worker thread ("launcher-worker").
 */
public class ThreadHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static HandlerThread worker;
    private static Handler workerHandler;

    private static synchronized Handler getWorkerHandler() {
        // A worker whose looper has quit is started again.
        if (workerHandler == null || !worker.isAlive()) {
            worker = new HandlerThread("launcher-worker");
            worker.start();
            workerHandler = new Handler(worker.getLooper());
        }
        return workerHandler;
    }

    private static synchronized void postWorker(Runnable r, long delay) {
        if (!getWorkerHandler().postDelayed(r, delay)) {
            workerHandler = null; // the looper is quitting
            getWorkerHandler().postDelayed(r, delay);
        }
    }

    /** The worker thread's looper. */
    public static Looper getLooper() {
        return getWorkerHandler().getLooper();
    }

    /** Runs r on the main thread after delay ms. */
    public static void postDelayed(Runnable r, long delay) {
        mainHandler.postDelayed(r, delay);
    }

    /** Removes r from both the main thread and the worker. */
    public static void remove(Runnable r) {
        mainHandler.removeCallbacks(r);
        getWorkerHandler().removeCallbacks(r);
    }

    public static void postBackground(Runnable r) {
        postWorker(r, 0);
    }

    public static void postBackgroundDelayed(Runnable r, long delay) {
        postWorker(r, delay);
    }
}
