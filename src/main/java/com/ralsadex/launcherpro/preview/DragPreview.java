package com.ralsadex.launcherpro.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.workspace.view.Workspace;

/**
 * Marks, during a drag, the workspace cell the item would land in.
 */
public class DragPreview extends GLView {
    private Workspace workspace;

    public DragPreview(Context context) {
        super(context);
    }

    public DragPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }
}
