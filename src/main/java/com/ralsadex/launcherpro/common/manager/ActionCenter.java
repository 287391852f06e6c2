package com.ralsadex.launcherpro.common.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open overlays (an open Folder) and routes Back, Home and "open app drawer".
 * Home and the app drawer are asked through the message bus with the actions below.
 */
public class ActionCenter {
    /** Sent to the Workspace (1) and the app drawer page (2) on Home: go to the first page / close. */
    public static final int ACTION_GO_HOME = 21;
    /** Sent to the app drawer page (2): show the app drawer. */
    public static final int ACTION_OPEN_APP_DRAWER = 22;

    private static ActionCenter instance;
    private final List<FolderCallback> overlays = new ArrayList<FolderCallback>();

    public static synchronized ActionCenter getInstance() {
        if (instance == null) {
            instance = new ActionCenter();
        }
        return instance;
    }

    public void register(FolderCallback overlay) {
        overlays.remove(overlay);
        overlays.add(overlay);
    }

    public void unregister(FolderCallback overlay) {
        overlays.remove(overlay);
    }

    /** Back goes to the topmost overlay; with none open it does nothing. */
    public void onBack() {
        if (!overlays.isEmpty()) {
            overlays.get(overlays.size() - 1).onBackPressed();
        }
    }

    /** Closes every overlay, then sends the drawer and the workspace home. */
    public void goHome() {
        List<FolderCallback> open = new ArrayList<FolderCallback>(overlays);
        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).dismiss();
        }
        AnalyticsManager.getInstance().sendMessage(-1, 2, ACTION_GO_HOME, null);
        AnalyticsManager.getInstance().sendMessage(-1, 1, ACTION_GO_HOME, null);
    }

    public void openAppDrawer() {
        AnalyticsManager.getInstance().sendMessage(-1, 2, ACTION_OPEN_APP_DRAWER, null);
    }

    public void destroy() {
        overlays.clear();
    }
}
