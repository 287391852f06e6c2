package com.ralsadex.tw.tw.wallpaper.network;

import android.net.Uri;

/**
 * Network source of wallpapers. NOTIFY_URI is notified when a wallpaper or list path is queued.
 */
public class WallpaperNetworkSource {
    public static final Uri NOTIFY_URI = Uri.parse("content://com.ralsadex.tw.tw.wallpaper/network");
}
