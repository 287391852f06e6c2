package com.ralsadex.settings;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click within 500 ms of the previous one is a fast click.
 */
public class ClickUtils {
    private static final long FAST_CLICK_INTERVAL_MS = 500;
    private static long lastClickTime = -FAST_CLICK_INTERVAL_MS;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }
}
