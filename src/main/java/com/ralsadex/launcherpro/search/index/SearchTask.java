package com.ralsadex.launcherpro.search.index;

import android.os.Handler;

import com.ralsadex.launcherpro.LauncherActivity;

/**
 * Builds the search index on its own thread (apps and shortcuts, and the contacts when they may
 * be read), then sends one message to the handler.
 */
public class SearchTask implements Runnable {
    private final SearchManager manager;
    private final Handler handler;
    private volatile boolean stopped;

    public SearchTask(LauncherActivity activity, Handler handler) {
        this.manager = SearchManager.getInstance(activity);
        this.handler = handler;
    }

    public void start() {
        new Thread(this, "search-index").start();
    }

    @Override
    public void run() {
        manager.buildIndex();
        if (!stopped && !manager.isLoaded()) {
            manager.load();
        }
        if (!stopped) {
            handler.sendEmptyMessage(0);
        }
    }

    /** The index message is not sent after this. */
    public void stop() {
        stopped = true;
        handler.removeMessages(0);
    }
}
