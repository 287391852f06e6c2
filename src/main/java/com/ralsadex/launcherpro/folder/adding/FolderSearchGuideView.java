package com.ralsadex.launcherpro.folder.adding;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchGuideView;

/**
 * The guide column of the folder-adding list. Its bounds, in its own coordinates, are what the
 * list splits among its groups.
 */
public class FolderSearchGuideView extends SearchGuideView {
    private final Rect bounds = new Rect();

    public FolderSearchGuideView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getSize(heightSpec));
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public Rect getBounds() {
        return bounds;
    }
}
