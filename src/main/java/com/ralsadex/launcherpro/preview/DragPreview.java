package com.ralsadex.launcherpro.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.appdrawer.fastsearch.FastSearchView;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.drag.DragEventListener;
import com.ralsadex.launcherpro.common.drag.DragListener;
import com.ralsadex.launcherpro.common.manager.ScreenManager;
import com.ralsadex.launcherpro.common.store.ShortcutStore;
import com.ralsadex.launcherpro.dock.view.DockLayout;
import com.ralsadex.launcherpro.workspace.view.Workspace;

/**
 * Marks, during a drag of a home screen item, the workspace cell or dock slot the item would land in.
 */
public class DragPreview extends GLView implements DragListener, DragEventListener {
    protected Workspace workspace;
    private final Rect cell = new Rect();
    private final Rect rect = new Rect();
    private final Paint paint = new Paint();

    public DragPreview(Context context) {
        this(context, null);
    }

    public DragPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        paint.setColor(0x66FFFFFF);
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    /** Listens to the drags of the workspace's controller (set by the time the views attach). */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DragController c = workspace.getDragController();
        c.addDragListener(this);
        c.addDragEventListener(this);
    }

    /** The marked cell in the coordinates of the GLTopContainer; empty when none. */
    public Rect getCell() {
        return cell;
    }

    /** Drags of home screen items; AddingPreview takes those from the app drawer. */
    protected boolean accepts(DragInfo dragInfo) {
        return !FastSearchView.isDrawerItem(dragInfo.dragObject.getView());
    }

    @Override
    public void onDragStart(DragInfo dragInfo) {
        cell.setEmpty();
        setVisible(accepts(dragInfo));
    }

    @Override
    public void onDragEnd(DragInfo dragInfo) {
        setVisible(false);
    }

    @Override
    public boolean onDragMove(DragInfo dragInfo, int x, int y) {
        if (isVisible()) {
            cell.setEmpty();
            if (!mark(workspace, ShortcutStore.COLUMNS, ShortcutStore.getRows(), x, y) && !(this instanceof AddingPreview)) {
                mark(ScreenManager.getInstance().getScreen(3), DockLayout.SLOTS, 1, x, y);
            }
            invalidate();
        }
        return false;
    }

    /** Marks the cell of the view's columns x rows grid under (x, y) when the point lies on it. */
    private boolean mark(GLView v, int columns, int rows, int x, int y) {
        if (v == null || !v.isShown()) {
            return false;
        }
        DragController.getRectInContainer(v, rect);
        if (!rect.contains(x, y)) {
            return false;
        }
        int cx = (x - rect.left) * columns / rect.width();
        int cy = (y - rect.top) * rows / rect.height();
        cell.set(rect.left + cx * rect.width() / columns, rect.top + cy * rect.height() / rows,
                rect.left + (cx + 1) * rect.width() / columns, rect.top + (cy + 1) * rect.height() / rows);
        return true;
    }

    @Override
    public boolean onDrop(DragInfo dragInfo, int x, int y) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(cell, paint);
    }
}
