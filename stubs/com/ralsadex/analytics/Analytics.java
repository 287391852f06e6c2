// Stand-in for the maker's analytics library: events are only logged, not sent.
package com.ralsadex.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {
    public static void logEvent(Context context, String event) {
        Log.i("Analytics", event);
    }
}
