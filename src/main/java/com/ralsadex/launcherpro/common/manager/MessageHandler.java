package com.ralsadex.launcherpro.common.manager;

import android.os.Message;

/**
 * A screen part that the message bus (AnalyticsManager) and ScreenManager know by its container
 * type: 1 Workspace, 2 app drawer page, 3 Dock, 9 Folder.
 */
public interface MessageHandler {
    int getContainerType();

    boolean handleMessage(int pageId, int action, Message msg);
}
