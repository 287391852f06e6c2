package com.ralsadex.launcherpro.common.data;

import android.Manifest;
import android.content.ComponentName;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.LauncherApplication;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.sdkbridge.IconBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts unread SMS and missed calls on the worker thread and shows them on the main thread as the
 * badges of the dialer and SMS icons of the home screen. While started, a change to either store is
 * counted again.
 */
public class SyncManager {
    public static final Uri SMS_URI = Uri.parse("content://sms");
    public static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    private static SyncManager instance;
    private final Context context;
    /** IconBridge's shortcut type (0 dialer, 1 sms) of each component seen. */
    private final Map<ComponentName, Integer> types = new HashMap<ComponentName, Integer>();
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
        // Items built again (a reload, a drag) get the badges back when they are laid out.
        final View root = LauncherApplication.getInstance().getActivity().getGlTopContainer();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (unreadSms + missedCalls > 0) {
                    showBadges(root);
                }
            }
        });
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
                        LauncherActivity activity = LauncherApplication.getInstance().getActivity();
                        if (activity != null) {
                            showBadges(activity.getGlTopContainer());
                        }
                    }
                }, 0);
            }
        });
    }

    /** Puts the counts on the dialer and SMS items under v. */
    private void showBadges(View v) {
        if (v instanceof ItemView) {
            ItemView.ItemInfo info = ((ItemView) v).getItemInfo();
            ComponentName cn = info != null ? info.getComponentName() : null;
            if (cn != null && !types.containsKey(cn)) {
                types.put(cn, IconBridge.getInstance() != null ? IconBridge.getInstance().getShortcutType(cn) : -1);
            }
            Integer type = cn != null ? types.get(cn) : null;
            if (type != null && (type == 0 || type == 1)) {
                ((ItemView) v).setBadge(type == 0 ? missedCalls : unreadSms);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                showBadges(((ViewGroup) v).getChildAt(i));
            }
        }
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
