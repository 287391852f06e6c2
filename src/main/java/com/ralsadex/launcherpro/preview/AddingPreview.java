package com.ralsadex.launcherpro.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsadex.launcherpro.appdrawer.fastsearch.FastSearchView;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.indicator.IndicatorView;

/**
 * Shows, while an app is dragged in from the app drawer, the workspace cell where it would be added.
 */
public class AddingPreview extends DragPreview {
    private IndicatorView indicatorView;

    public AddingPreview(Context context) {
        super(context);
    }

    public AddingPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddingPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndicatorView(IndicatorView indicatorView) {
        this.indicatorView = indicatorView;
    }

    /** It listens to the workspace's controller once attached (DragPreview). */
    public void setDragController(DragController dragController) {
    }

    @Override
    protected boolean accepts(DragInfo dragInfo) {
        return FastSearchView.isDrawerItem(dragInfo.dragObject.getView());
    }

    /** Redraws with the workspace's current pages. */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}
