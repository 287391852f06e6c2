package com.ralsadex.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the settings keep for themselves in the "settings" SharedPreferences. Before
 * SettingsInit.init, reads give the defaults and writes are dropped.
 */
public class Preferences {
    static final String PREFS_NAME = "settings";
    private static final String KEY_UPDATE_VERSION_CODE = "key_update_version_code";
    private static final String KEY_LAST_UPDATE_CHECK = "key_last_update_check";
    private static final String KEY_CONTACT = "key_feedback_contact";

    private static SharedPreferences prefs() {
        Context context = SettingsInit.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Version code of the newest version the update server reported; 0 when none. */
    public static int getUpdateVersionCode() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getInt(KEY_UPDATE_VERSION_CODE, 0);
    }

    public static void saveUpdateVersionCode(int versionCode) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putInt(KEY_UPDATE_VERSION_CODE, versionCode).apply();
    }

    /** Wall-clock time of the last successful update check; 0 when none. */
    public static long getLastUpdateCheckTime() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getLong(KEY_LAST_UPDATE_CHECK, 0);
    }

    public static void saveLastUpdateCheckTime(long time) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putLong(KEY_LAST_UPDATE_CHECK, time).apply();
    }

    public static void saveContact(String contact) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putString(KEY_CONTACT, contact).apply();
    }

    public static String getSavedContact() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(KEY_CONTACT, null);
    }
}
