/*
 * Static helpers: getNavigationBarHeight looks up the platform's navigation_bar_height dimension
 * by name and reads it in pixels, while setLayoutMode and setNavigationMode only pass the mode on
 * to the given DisplayHelper.
 */
package com.ralsadex.launcherpro.common.utils;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {
    /** The system navigation bar height in pixels, or 0 when the platform defines none. */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void setLayoutMode(DisplayHelper helper, int mode) {
        helper.setLayoutMode(mode);
    }

    public static void setNavigationMode(DisplayHelper helper, int mode) {
        helper.setNavigationMode(mode);
    }
}
