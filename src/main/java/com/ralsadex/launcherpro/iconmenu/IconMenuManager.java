package com.ralsadex.launcherpro.iconmenu;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.ralsadex.launcherpro.LauncherApplication;
import com.ralsadex.launcherpro.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data of the icon menu (the menu a long press opens on an icon): for the dialer and messaging
 * icons, the people last called or calling, newest first, read from the call log.
 */
public class IconMenuManager {
    public static final int MAX_ENTRIES = 4;

    /** A recent caller: the cached contact name (null when unknown) and the number. */
    public static class RecentContact {
        public final String name;
        public final String number;

        RecentContact(String name, String number) {
            this.name = name;
            this.number = number;
        }
    }

    private static IconMenuManager instance;
    private final Context context = LauncherApplication.getInstance();
    private volatile List<RecentContact> recentContacts = Collections.emptyList();
    private volatile boolean loaded;

    public static synchronized IconMenuManager getInstance() {
        // A new Application (each Robolectric test has one) gets a new instance.
        if (instance == null || instance.context != LauncherApplication.getInstance()) {
            instance = new IconMenuManager();
        }
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Reads up to MAX_ENTRIES distinct numbers from the call log; does nothing without READ_CALL_LOG. */
    public void load() {
        if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_CALL_LOG)) {
            return;
        }
        List<RecentContact> list = new ArrayList<RecentContact>();
        List<String> numbers = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER}, null, null,
                CallLog.Calls.DATE + " DESC");
        if (c != null) {
            try {
                while (c.moveToNext() && list.size() < MAX_ENTRIES) {
                    String number = c.getString(1);
                    if (number != null && !numbers.contains(number)) {
                        numbers.add(number);
                        list.add(new RecentContact(c.getString(0), number));
                    }
                }
            } finally {
                c.close();
            }
        }
        recentContacts = list;
        loaded = true;
    }

    public List<RecentContact> getRecentContacts() {
        return recentContacts;
    }
}
