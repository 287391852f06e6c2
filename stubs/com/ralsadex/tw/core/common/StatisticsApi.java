// Stand-in for the maker's statistics library of the theme store; it only logs.
package com.ralsadex.tw.core.common;

import android.content.Context;
import android.util.Log;

public class StatisticsApi {

    private static final String TAG = "StatisticsApi";

    public static void init(Context context, boolean mainProcess, boolean enabled) {
        Log.i(TAG, "init " + context.getPackageName() + " mainProcess=" + mainProcess + " enabled=" + enabled);
    }

    public static void init(Context context, boolean mainProcess, boolean enabled, boolean themeStore) {
        Log.i(TAG, "init " + context.getPackageName() + " mainProcess=" + mainProcess + " enabled=" + enabled
                + " themeStore=" + themeStore);
    }
}
