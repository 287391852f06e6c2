package com.ralsadex.launcherpro.common.utils;

import com.ralsadex.launcherpro.LauncherActivity;

/**
 * Display state of the launcher window: the layout mode and the navigation mode set through
 * DisplayUtils.
 */
public class DisplayHelper {
    private final LauncherActivity activity;
    private int layoutMode;
    private int navigationMode = -1;

    public DisplayHelper(LauncherActivity activity) {
        this.activity = activity;
    }

    public LauncherActivity getActivity() {
        return activity;
    }

    void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    void setNavigationMode(int mode) {
        navigationMode = mode;
    }
}
