package com.ralsadex.tw.tw;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.tw.core.base.TWEnvHelp;

/**
 * Connects UriChangeObservers to the content resolver. Changes are delivered on the main thread.
 */
public class TWDataManager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Registers an observer for the URI and the URIs below it; each change reaches
     * observer.onChange. Registration lasts for the life of the process.
     */
    public void registerChangeNotifier(Uri uri, final UriChangeObserver observer) {
        TWEnvHelp.getContentResolver().registerContentObserver(uri, true, new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                observer.onChange(selfChange);
            }
        });
    }
}
