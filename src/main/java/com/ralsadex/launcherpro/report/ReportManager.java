package com.ralsadex.launcherpro.report;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage events: kept in a pending list and written to the log when flushed (on resume and pause).
 */
public class ReportManager {
    private static final String TAG = "ReportManager";
    private static final List<String> pending = new ArrayList<String>();
    private static long resumedAt;

    public static synchronized void report(Context context, String event) {
        pending.add(event);
    }

    public static synchronized void flushPending() {
        for (String event : pending) {
            Log.i(TAG, "event " + event);
        }
        pending.clear();
    }

    public static synchronized void onResume(Activity activity) {
        resumedAt = System.currentTimeMillis();
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    /** Logs how long the activity stayed in front. */
    public static synchronized void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName() + " after "
                + (System.currentTimeMillis() - resumedAt) + " ms");
    }
}
