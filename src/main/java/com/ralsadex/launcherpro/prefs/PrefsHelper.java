/*
 * Wraps one private SharedPreferences file in a per-application singleton. The typed getters
 * return the caller's default when a key is absent, and each put writes one key.
 */
package com.ralsadex.launcherpro.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's own settings, in the SharedPreferences file "launcher_prefs".
 */
public class PrefsHelper {
    public static final String PREFS_NAME = "launcher_prefs";

    private static PrefsHelper instance;
    private final Context context;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        // The application context is kept instead of the caller's context, so the singleton does
        // not hold on to an activity and the identity check in getInstance compares like with
        // like.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot each build an instance at the same time.
     */
    public static synchronized PrefsHelper getInstance(Context context) {
        // A new Application (each Robolectric test has one) gets a new instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once, so a following get sees the new value, and
        // writes to disk in the background without reporting failure.
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
