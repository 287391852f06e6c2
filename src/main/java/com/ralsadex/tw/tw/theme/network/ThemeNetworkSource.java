package com.ralsadex.tw.tw.theme.network;

import android.net.Uri;

/**
 * Network source of themes. NOTIFY_URI is notified when a theme path is queued for loading.
 */
public class ThemeNetworkSource {
    public static final Uri NOTIFY_URI = Uri.parse("content://com.ralsadex.tw.tw.theme/network");
}
