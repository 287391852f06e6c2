package com.ralsadex.launcherpro.common.manager;

import android.os.Message;
import android.util.SparseArray;

/**
 * The launcher's message bus: handlers are keyed by their container type, and
 * sendMessage(from, to, action, msg) calls the handler registered for `to`.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;
    private final SparseArray<MessageHandler> handlers = new SparseArray<MessageHandler>();

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void register(MessageHandler handler) {
        handlers.put(handler.getContainerType(), handler);
    }

    public void unregister(MessageHandler handler) {
        int type = handler.getContainerType();
        if (handlers.get(type) == handler) {
            handlers.remove(type);
        }
    }

    /** Returns what the handler returns, or false when nothing is registered for `to`. */
    public boolean sendMessage(int from, int to, int action, Message msg) {
        MessageHandler handler = handlers.get(to);
        return handler != null && handler.handleMessage(from, action, msg);
    }

    public void release() {
        handlers.clear();
    }
}
