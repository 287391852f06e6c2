// Stand-in for the maker's hawk utility library: system bar handling of its activities.
package com.ralsadex.hawk.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemUiUtils {

    /**
     * Lays the window out behind transparent status and navigation bars; the caller keeps its
     * content clear of them with the ScreenInfo insets.
     */
    public static void setupWindow(Activity activity, View rootView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        rootView.setSystemUiVisibility(rootView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Whether showing the status bar again should leave the navigation bar hidden. */
    public static boolean keepNavigationHidden() {
        return false;
    }
}
