package com.ralsadex.launcherpro.common.config.mode;

import com.ralsadex.launcherpro.LauncherApplication;
import com.ralsadex.launcherpro.prefs.PrefsHelper;

/**
 * Launcher modes read from the prefs (lite and kids mode, off unless stored), and whether a folder
 * is open.
 */
public class ConfigCenter {
    public static final String KEY_LITE_MODE = "key_lite_mode";
    public static final String KEY_KIDS_MODE = "key_kids_mode";

    private static ConfigCenter instance;
    private boolean folderOpened;

    public static synchronized ConfigCenter getInstance() {
        if (instance == null) {
            instance = new ConfigCenter();
        }
        return instance;
    }

    public boolean isLiteMode() {
        return PrefsHelper.getInstance(LauncherApplication.getInstance()).getBoolean(KEY_LITE_MODE, false);
    }

    public boolean isKidsMode() {
        return PrefsHelper.getInstance(LauncherApplication.getInstance()).getBoolean(KEY_KIDS_MODE, false);
    }

    public void setFolderOpened(boolean opened) {
        folderOpened = opened;
    }
}
