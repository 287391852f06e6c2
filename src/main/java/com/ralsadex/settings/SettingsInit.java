package com.ralsadex.settings;

import android.content.Context;

import com.ralsadex.serviceconfiguration.ServiceConfiguration;

/**
 * Runs once from the application: keeps the application context and opens the setting store.
 */
public class SettingsInit {
    private static Context appContext;
    private static SettingStore store;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        store = new SettingStore(appContext);
        // The settings screen fetches the service configuration, which needs its context first.
        ServiceConfiguration.getInstance().init(appContext);
    }

    public static SettingStore getPreferences() throws SettingsInitException {
        if (store == null) {
            throw new SettingsInitException("SettingsInit.init has not run");
        }
        return store;
    }

    /** Null until init ran. */
    public static Context getContext() {
        return appContext;
    }
}
