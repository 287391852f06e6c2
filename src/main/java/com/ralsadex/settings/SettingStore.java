/*
 * Wraps the same "settings" SharedPreferences file that Preferences uses and turns read and write
 * failures into the checked SettingStoreException.
 */
package com.ralsadex.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the "settings" SharedPreferences.
 */
public class SettingStore {
    private final SharedPreferences prefs;

    SettingStore(Context context) {
        prefs = context.getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Returns null when the key was never written. */
    public String get(String key) throws SettingStoreException {
        try {
            // A key stored with another type, such as an int written by Preferences, makes
            // getString throw ClassCastException, which is rethrown with the key.
            return prefs.getString(key, null);
        } catch (ClassCastException e) {
            throw new SettingStoreException("not a string setting: " + key, e);
        }
    }

    public void put(String key, String value) throws SettingStoreException {
        // commit writes synchronously and reports success, so a failed disk write surfaces as an
        // exception instead of being lost.
        if (!prefs.edit().putString(key, value).commit()) {
            throw new SettingStoreException("could not write setting: " + key, null);
        }
    }
}
