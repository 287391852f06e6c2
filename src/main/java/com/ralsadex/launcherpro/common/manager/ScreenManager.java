package com.ralsadex.launcherpro.common.manager;

import android.util.SparseArray;

import com.graphics.engine.view.GLView;

/**
 * Knows the screen parts (Workspace 1, app drawer page 2, Dock 3, Folder 9) by container type.
 */
public class ScreenManager {
    private static ScreenManager instance;
    private final SparseArray<MessageHandler> screens = new SparseArray<MessageHandler>();

    public static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void register(MessageHandler screen) {
        screens.put(screen.getContainerType(), screen);
    }

    public void unregister(MessageHandler screen) {
        int type = screen.getContainerType();
        if (screens.get(type) == screen) {
            screens.remove(type);
        }
    }

    /** The registered view of that container type, or null. */
    public GLView getScreen(int type) {
        return (GLView) screens.get(type);
    }

    public void release() {
        screens.clear();
    }
}
