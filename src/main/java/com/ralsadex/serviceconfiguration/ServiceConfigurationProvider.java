/*
 * Stores and reads raw configuration strings in a private SharedPreferences file reached through
 * the context held by ServiceConfiguration. Until that context is set, getValue returns null and
 * put drops the write.
 */
package com.ralsadex.serviceconfiguration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the raw configuration strings in SharedPreferences, so init has values before any fetch.
 */
class ServiceConfigurationProvider {
    private static final String PREFS_NAME = "service_configuration";

    private static SharedPreferences prefs() {
        Context context = ServiceConfiguration.getInstance().getContext();
        // Looked up on every call rather than cached, so storage works as soon as the context is
        // set.
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static String getValue(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    static void put(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes to disk in the background, but a later getValue in the same process
            // already sees the new value.
            prefs.edit().putString(key, value).apply();
        }
    }
}
