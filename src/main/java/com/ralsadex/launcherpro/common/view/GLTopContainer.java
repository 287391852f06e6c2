package com.ralsadex.launcherpro.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.graphics.engine.view.GLViewGroup;
import com.ralsadex.launcherpro.common.drag.DragController;

/**
 * The root of the launcher's GL views (layered like a FrameLayout). While a drag runs, every
 * touch goes to the DragController.
 */
public class GLTopContainer extends GLViewGroup {
    private DragController dragController;

    public GLTopContainer(Context context) {
        super(context);
    }

    public GLTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragController != null && dragController.isDragging()) {
            return dragController.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
