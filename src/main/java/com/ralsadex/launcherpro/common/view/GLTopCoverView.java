package com.ralsadex.launcherpro.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.graphics.engine.view.GLViewGroup;

/**
 * The layer over all launcher views; it holds the drag and adding previews.
 */
public class GLTopCoverView extends GLViewGroup {
    public GLTopCoverView(Context context) {
        super(context);
    }

    public GLTopCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
