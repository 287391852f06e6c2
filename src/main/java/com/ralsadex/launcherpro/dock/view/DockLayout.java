/*
 * Lays out the dock row by splitting its width into SLOTS equal columns and placing each child by
 * the slot index stored in its DockLayout.LayoutParams, not by its order among the children.
 * Measuring and layout both compute the same slot width, so every child fills exactly one column
 * at full height.
 */
package com.ralsadex.launcherpro.dock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.graphics.engine.view.GLViewGroup;

/**
 * The dock row: SLOTS equal slots, each child in the slot of its position.
 */
public class DockLayout extends GLViewGroup {
    public static final int SLOTS = 4;

    public DockLayout(Context context) {
        super(context);
    }

    public DockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets width / SLOTS. For example, 1080 px gives 270 px per slot. Any
            // remainder pixels stay empty at the right end.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / SLOTS, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // This uses the same division as onMeasure, so the laid-out slot matches the measured
        // child width.
        int slot = (right - left) / SLOTS;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The cast requires every child to carry DockLayout.LayoutParams. Position 2 with a
            // 270 px slot gives x = 540. Two children with the same position overlap, and a
            // position of SLOTS or more lands past the right edge.
            int x = ((LayoutParams) child.getLayoutParams()).getPosition() * slot;
            child.layout(x, 0, x + slot, bottom - top);
        }
    }

    /** The slot a child sits in. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        private final int position;

        public LayoutParams(int position) {
            // The width and height passed here have no effect on placement, because the dock lays
            // children out only by position.
            super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
