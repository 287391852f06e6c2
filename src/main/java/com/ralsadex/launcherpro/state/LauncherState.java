package com.ralsadex.launcherpro.state;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.LauncherActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the launcher's main parts (dock, workspace, app drawer) are on screen and laid out.
 */
public class LauncherState {
    private final LauncherActivity activity;
    private final List<GLView> views = new ArrayList<GLView>();

    public LauncherState(LauncherActivity activity) {
        this.activity = activity;
    }

    public void register(GLView view) {
        views.add(view);
    }

    /** True when every registered view is attached to the window and has been laid out. */
    public boolean isReady() {
        for (GLView v : views) {
            if (!v.isAttachedToWindow() || !v.isLaidOut()) {
                return false;
            }
        }
        return !views.isEmpty();
    }

    public void release() {
        views.clear();
    }
}
