/*
 * Lays out a page's children on a fixed grid that splits the page evenly into
 * ShortcutStore.COLUMNS columns and ShortcutStore.getRows() rows. onMeasure sizes each visible
 * child to exactly its span of cells, and onLayout then places it at the top-left corner of its
 * cell using that measured size, so measure must run before layout. Every child must carry
 * ScreenFragment.LayoutParams, since both passes cast to it.
 */
package com.ralsadex.launcherpro.workspace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.graphics.engine.view.GLViewGroup;
import com.ralsadex.launcherpro.common.store.ShortcutStore;

/**
 * One workspace page: a grid of ShortcutStore.COLUMNS x getRows() cells.
 */
public class ScreenFragment extends GLViewGroup {
    public ScreenFragment(Context context) {
        super(context);
    }

    public ScreenFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division drops the remainder: with 5 columns, a 1083-pixel width gives 216-pixel
        // cells and leaves 3 pixels unused at the right.
        int cellWidth = width / ShortcutStore.COLUMNS;
        int cellHeight = height / ShortcutStore.getRows();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // EXACTLY makes the child fill its whole span: a 2 by 1 child with 216 by 300
                // cells is measured 432 by 300.
                child.measure(MeasureSpec.makeMeasureSpec(cellWidth * lp.spanX, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellHeight * lp.spanY, MeasureSpec.EXACTLY));
            }
        }
        // The page takes the full size it is offered, whatever its children need.
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cell sizes are recomputed from the laid-out bounds the same way as in onMeasure, so
        // position and size agree when the bounds match the measured size.
        int cellWidth = (right - left) / ShortcutStore.COLUMNS;
        int cellHeight = (bottom - top) / ShortcutStore.getRows();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int x = lp.cellX * cellWidth;
                int y = lp.cellY * cellHeight;
                // Coordinates are relative to this page: a child at cell (1, 2) with 216 by 300
                // cells starts at (216, 600).
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
    }

    /** The cell block a child covers. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;

        /**
         * Both FrameLayout sizes are MATCH_PARENT, but onMeasure ignores them and sizes the child
         * from its span alone.
         */
        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }
}
