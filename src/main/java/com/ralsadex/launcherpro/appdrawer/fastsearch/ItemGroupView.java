/*
 * Lays out child views as a fixed-column grid in row-major order. onMeasure sizes every child to
 * one cell and works out its own height from the row count, and onLayout places child i at its
 * column and row. Cell height comes from a dimension resource; cell width is the grid width
 * divided by columnCount.
 */
package com.ralsadex.launcherpro.appdrawer.fastsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.graphics.engine.view.GLViewGroup;
import com.ralsadex.launcherpro.R;

/**
 * A grid of item views, columnCount to a row, each row fast_search_app_icon_size tall.
 */
public class ItemGroupView extends GLViewGroup {
    /**
     * Static, so changing it affects every grid at its next measure and layout.
     */
    public static int columnCount = 4;

    public ItemGroupView(Context context) {
        super(context);
    }

    public ItemGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int cellHeight() {
        return getResources().getDimensionPixelSize(R.dimen.fast_search_app_icon_size);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        // Integer division drops the remainder: a width of 1081 with 4 columns gives 270-pixel
        // cells and leaves 1 pixel unused on the right.
        int cellWidth = width / columnCount;
        int cellHeight = cellHeight();
        int count = getChildCount();
        // With an exact spec, as SearchGroupView gives, that height is used as is. Otherwise the
        // row count is rounded up: 9 items in 4 columns give (9 + 3) / 4 = 3 rows, and no items
        // give height 0.
        int height = View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY
                ? View.MeasureSpec.getSize(heightSpec)
                : (count + columnCount - 1) / columnCount * cellHeight;
        setMeasuredDimension(width, height);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / columnCount;
        int cellHeight = cellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // Index 5 with 4 columns lands in column 1, row 1.
            int x = i % columnCount * cellWidth;
            int y = i / columnCount * cellHeight;
            getChildAt(i).layout(x, y, x + cellWidth, y + cellHeight);
        }
    }

    /** Layout params of a grid cell; the grid places cells itself. */
    public static class ItemLayoutParams extends ViewGroup.LayoutParams {
        public ItemLayoutParams() {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
