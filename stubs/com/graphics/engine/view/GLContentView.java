// Stand-in for the GL view engine, built on Android views: the GL surface is a FrameLayout holding the GL tree.
package com.graphics.engine.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GLContentView extends FrameLayout {
    private ViewGroup mOverlayedViewGroup;

    /** surfaceOption: a GL surface setting; views drawn by Android need none. */
    public GLContentView(Context context, boolean surfaceOption) {
        super(context);
    }

    /** The Android view group laid over the GL content. */
    public void setOverlayedViewGroup(ViewGroup group) {
        mOverlayedViewGroup = group;
    }
}
