package com.ralsadex.launcherpro.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.indicator.IndicatorView;
import com.ralsadex.launcherpro.workspace.view.Workspace;

/**
 * Shows, while an app is dragged in from the app drawer, where on the workspace it would be added.
 */
public class AddingPreview extends GLView {
    private Workspace workspace;
    private IndicatorView indicatorView;
    private DragController dragController;

    public AddingPreview(Context context) {
        super(context);
    }

    public AddingPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddingPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    public void setIndicatorView(IndicatorView indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /** Redraws with the workspace's current pages. */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}
