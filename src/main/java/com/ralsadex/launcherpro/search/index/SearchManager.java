package com.ralsadex.launcherpro.search.index;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.permission.PermissionHelper;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the fast search finds: the launcher's apps and shortcuts (read from LauncherProvider's
 * items) and, once READ_CONTACTS is held, the phone contacts.
 */
public class SearchManager {
    private static final String TAG = "SearchManager";

    /** One searchable thing: a title, a detail line (a contact's number) and what tapping it starts. */
    public static class Entry {
        public final String title;
        public final String detail;
        public final Intent intent;

        Entry(String title, String detail, Intent intent) {
            this.title = title;
            this.detail = detail;
            this.intent = intent;
        }
    }

    private static SearchManager instance;
    private final Context context;
    private volatile List<Entry> items = Collections.emptyList();
    private volatile List<Entry> contacts = Collections.emptyList();
    private volatile boolean indexed;
    private volatile boolean loaded;

    private SearchManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SearchManager getInstance(Context context) {
        // A new Application (each Robolectric test has one) gets a new instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SearchManager(context);
        }
        return instance;
    }

    /** True until an index has been built and reported by onIndexUpdated. */
    public boolean isIndexNeeded() {
        return !indexed;
    }

    /** Reads the app and shortcut items (background thread). */
    public void buildIndex() {
        List<Entry> list = new ArrayList<Entry>();
        Cursor c = context.getContentResolver().query(LauncherProvider.ITEMS_URI,
                new String[]{"title", "intent"}, "itemType=? OR itemType=?",
                new String[]{String.valueOf(LauncherProvider.ITEM_TYPE_APP), String.valueOf(LauncherProvider.ITEM_TYPE_SHORTCUT)},
                "title");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String uri = c.getString(1);
                    try {
                        list.add(new Entry(c.getString(0), null, uri != null ? Intent.parseUri(uri, 0) : null));
                    } catch (URISyntaxException e) {
                        Log.w(TAG, "bad intent " + uri);
                    }
                }
            } finally {
                c.close();
            }
        }
        items = list;
    }

    /** Called on ThreadHelper's looper when a built index is ready. */
    public void onIndexUpdated() {
        indexed = true;
        Log.i(TAG, "index updated: " + items.size() + " items, " + contacts.size() + " contacts");
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads the contacts with their phone numbers; does nothing without READ_CONTACTS. */
    public void load() {
        if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return;
        }
        List<Entry> list = new ArrayList<Entry>();
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String number = c.getString(1);
                    list.add(new Entry(c.getString(0), number, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))));
                }
            } finally {
                c.close();
            }
        }
        contacts = list;
        loaded = true;
    }

    public List<Entry> getItems() {
        return items;
    }

    public List<Entry> getContacts() {
        return contacts;
    }
}
