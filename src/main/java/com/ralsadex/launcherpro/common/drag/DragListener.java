package com.ralsadex.launcherpro.common.drag;

import com.graphics.engine.view.GLView;

/**
 * Hears the start and the end of every drag that DragController runs.
 */
public interface DragListener {
    void onDragStart(DragInfo dragInfo);

    void onDragEnd(DragInfo dragInfo);

    /** What is being dragged: the source view, its item and the floating DragView. */
    class DragInfo {
        public DragObject dragObject;
        public DragView dragView;
    }

    /** The dragged item; restoreOnDrop puts the view back where it was when the drop is refused. */
    class DragObject {
        public boolean restoreOnDrop = true;
        private GLView view;

        public DragObject(GLView view) {
            this.view = view;
        }

        public GLView getView() {
            return view;
        }

        public void setView(GLView view) {
            this.view = view;
        }
    }
}
