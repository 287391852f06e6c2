package com.ralsadex.launcherpro.common.drag;

import com.graphics.engine.view.GLView;

/**
 * A view registered with DragController.addDragTarget while it may take part in drags (an open
 * folder's grid, the folder-adding app list).
 */
public interface DropTarget {
    /** Whether items may be dropped on it; a drop on an enabled target under the finger is taken by it. */
    boolean isDropEnabled();

    /**
     * Told on every registered target when a drag ends in a drop. source is the dragged view,
     * fromAllApp is true when that view lies inside this target (the drag started here), and
     * deleteTarget is true when the drop landed on the DeleteZone.
     */
    void onDrop(GLView source, DragListener.DragInfo dragInfo, boolean fromAllApp, boolean deleteTarget);

    /** The drag is over (after the drop, or when it was cancelled). */
    void onDragEnd();
}
