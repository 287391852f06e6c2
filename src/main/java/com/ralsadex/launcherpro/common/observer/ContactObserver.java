package com.ralsadex.launcherpro.common.observer;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.common.data.ThreadHelper;
import com.ralsadex.launcherpro.search.index.SearchManager;

/**
 * Watches the launcher's items (LauncherProvider). The fast search lists those items, so a change
 * rebuilds the search index on the worker thread; a burst of changes rebuilds it once.
 */
public class ContactObserver extends ContentObserver {
    private static final long REBUILD_DELAY = 500;
    private final SearchManager searchManager;
    private final Runnable rebuild = new Runnable() {
        @Override
        public void run() {
            searchManager.buildIndex();
            searchManager.onIndexUpdated();
        }
    };

    public ContactObserver(LauncherActivity activity) {
        super(new Handler(Looper.getMainLooper()));
        searchManager = SearchManager.getInstance(activity);
    }

    @Override
    public void onChange(boolean selfChange) {
        ThreadHelper.remove(rebuild);
        ThreadHelper.postBackgroundDelayed(rebuild, REBUILD_DELAY);
    }
}
