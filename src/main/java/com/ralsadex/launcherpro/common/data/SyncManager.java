package com.ralsadex.launcherpro.common.data;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts unread SMS and missed calls on the worker thread and hands the counts to its listeners on
 * the main thread (the badges on the SMS and dialer icons). While started, a change to either
 * store is counted again.
 */
public class SyncManager {
    public static final Uri SMS_URI = Uri.parse("content://sms");
    public static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    public interface Listener {
        void onCountsChanged(int unreadSms, int missedCalls);
    }

    private static SyncManager instance;
    private final Context context;
    private final List<Listener> listeners = new ArrayList<Listener>();
    private ContentObserver observer;
    private int unreadSms;
    private int missedCalls;

    private SyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SyncManager getInstance(Context context) {
        // A new Application (each Robolectric test has one) gets a new instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SyncManager(context);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public int getUnreadSms() {
        return unreadSms;
    }

    public int getMissedCalls() {
        return missedCalls;
    }

    /** Watches the SMS and call-log stores; a change is counted again while both permissions are held. */
    public void start() {
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (granted(Manifest.permission.READ_SMS) && granted(Manifest.permission.READ_CALL_LOG)) {
                    readSmsAndCall();
                }
            }
        };
        ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(SMS_URI, true, observer);
        resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
    }

    public void stop() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /** Counts on the worker thread, then tells the listeners on the main thread. */
    public void readSmsAndCall() {
        ThreadHelper.postBackground(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = context.getContentResolver();
                final int sms = count(resolver, SMS_INBOX_URI, "read = ?", new String[]{"0"});
                final int calls = count(resolver, CallLog.Calls.CONTENT_URI,
                        CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                        new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
                ThreadHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unreadSms = sms;
                        missedCalls = calls;
                        for (Listener l : new ArrayList<Listener>(listeners)) {
                            l.onCountsChanged(sms, calls);
                        }
                    }
                }, 0);
            }
        });
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Rows matching the selection; 0 when the store has no provider (query returns null). */
    private static int count(ContentResolver resolver, Uri uri, String selection, String[] args) {
        Cursor c = resolver.query(uri, new String[]{"_id"}, selection, args, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
