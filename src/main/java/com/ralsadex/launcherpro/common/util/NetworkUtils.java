/*
 * Two static helpers: a flag for Android 6.0 or later, and a check that an active network is
 * connected, which is false when the connectivity service or active network is missing.
 */
package com.ralsadex.launcherpro.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {
    /** Runtime permissions exist from Android 6.0 (API 23) on. */
    public static boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
