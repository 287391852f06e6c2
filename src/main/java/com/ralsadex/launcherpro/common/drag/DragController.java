package com.ralsadex.launcherpro.common.drag;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.common.view.GLTopContainer;
import com.ralsadex.launcherpro.deletezone.DeleteZone;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a drag over the GLTopContainer: the container hands it the touch events while
 * isDragging(). Coordinates are those of the container.
 */
public class DragController {
    private final GLTopContainer container;
    private final List<DragListener> listeners = new ArrayList<DragListener>();
    private final List<DragEventListener> eventListeners = new ArrayList<DragEventListener>();
    private final List<DropTarget> targets = new ArrayList<DropTarget>();
    private DragListener.DragInfo dragInfo;
    private boolean dragging;

    public DragController(GLTopContainer container) {
        this.container = container;
    }

    public void addDragListener(DragListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeDragListener(DragListener l) {
        listeners.remove(l);
    }

    public void addDragEventListener(DragEventListener l) {
        if (!eventListeners.contains(l)) {
            eventListeners.add(l);
        }
    }

    public void addDragTarget(DropTarget t) {
        if (!targets.contains(t)) {
            targets.add(t);
        }
    }

    public void removeDragTarget(DropTarget t) {
        targets.remove(t);
    }

    public boolean isDragging() {
        return dragging;
    }

    public DragListener.DragInfo getDragInfo() {
        return dragInfo;
    }

    /** Hides source and lets a picture of it follow the finger until the drop. */
    public void startDrag(GLView source) {
        dragInfo = new DragListener.DragInfo();
        dragInfo.dragObject = new DragListener.DragObject(source);
        dragInfo.dragView = new DragView(container.getContext(), source);
        dragging = true;
        Rect r = new Rect();
        getRectInContainer(source, r);
        container.addView(dragInfo.dragView);
        dragInfo.dragView.move(r.centerX(), r.centerY());
        source.setVisibility(View.INVISIBLE);
        for (DragListener l : new ArrayList<DragListener>(listeners)) {
            l.onDragStart(dragInfo);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragInfo.dragView.move(x, y);
                for (DragEventListener l : new ArrayList<DragEventListener>(eventListeners)) {
                    l.onDragMove(dragInfo, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                drop(x, y, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                drop(x, y, false);
                break;
        }
        return true;
    }

    /**
     * An enabled drop target under the finger takes the drop first (an open folder lies over the
     * workspace), else the last added event listener whose onDrop returns true. Not taken, the dragged
     * view comes back where it was.
     */
    private void drop(int x, int y, boolean dropped) {
        DragListener.DragInfo info = dragInfo;
        GLView source = info.dragObject.getView();
        boolean taken = false;
        boolean onDelete = false;
        if (dropped) {
            Rect r = new Rect();
            for (DropTarget t : new ArrayList<DropTarget>(targets)) {
                if (t.isDropEnabled() && t instanceof GLView && ((GLView) t).isShown()) {
                    getRectInContainer((GLView) t, r);
                    if (r.contains(x, y)) {
                        taken = true;
                        break;
                    }
                }
            }
            // The last added lies on top (the DeleteZone over the pages), so it is asked first.
            for (int i = eventListeners.size() - 1; i >= 0 && !taken; i--) {
                taken = eventListeners.get(i).onDrop(info, x, y);
                onDelete = taken && eventListeners.get(i) instanceof DeleteZone;
            }
            for (DropTarget t : new ArrayList<DropTarget>(targets)) {
                t.onDrop(source, info, t instanceof GLView && isInside(source, (GLView) t), onDelete);
            }
        }
        dragging = false;
        // The view may have been replaced during the drop (Folder.close); whoever took the drop
        // shows the item in its new place.
        source = info.dragObject.getView();
        if (!taken && source != null && info.dragObject.restoreOnDrop) {
            source.setVisibility(View.VISIBLE);
        }
        info.dragView.dismiss();
        for (DropTarget t : new ArrayList<DropTarget>(targets)) {
            t.onDragEnd();
        }
        for (DragListener l : new ArrayList<DragListener>(listeners)) {
            l.onDragEnd(info);
        }
    }

    public void destroy() {
        if (dragging) {
            dragInfo.dragView.dismiss();
            dragging = false;
        }
        listeners.clear();
        eventListeners.clear();
        targets.clear();
        dragInfo = null;
    }

    private static boolean isInside(View v, GLView ancestor) {
        for (ViewParent p = v != null ? v.getParent() : null; p != null; p = p.getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** The view's bounds in the coordinates of the GLTopContainer it lies in. */
    public static void getRectInContainer(View v, Rect out) {
        int x = v.getLeft() + (int) v.getTranslationX();
        int y = v.getTop() + (int) v.getTranslationY();
        for (ViewParent parent = v.getParent(); parent instanceof View; parent = parent.getParent()) {
            View p = (View) parent;
            if (p instanceof GLTopContainer) {
                break;
            }
            x += p.getLeft() + (int) p.getTranslationX() - p.getScrollX();
            y += p.getTop() + (int) p.getTranslationY() - p.getScrollY();
        }
        out.set(x, y, x + v.getWidth(), y + v.getHeight());
    }
}
