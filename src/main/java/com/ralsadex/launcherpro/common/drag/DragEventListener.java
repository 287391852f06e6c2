package com.ralsadex.launcherpro.common.drag;

/**
 * Gets the finger's moves during a drag and the drop, in the coordinates of the GLTopContainer.
 * Each returns true when the point lies on it (it takes the drop).
 */
public interface DragEventListener {
    boolean onDragMove(DragListener.DragInfo dragInfo, int x, int y);

    boolean onDrop(DragListener.DragInfo dragInfo, int x, int y);
}
