/*
 * Reads the default activity icon from the context's package manager through one static call.
 */
package com.ralsadex.launcherpro.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconUtils {
    /** The platform's default activity icon. */
    public static Drawable getDefaultIcon(Context context) {
        return context.getPackageManager().getDefaultActivityIcon();
    }
}
