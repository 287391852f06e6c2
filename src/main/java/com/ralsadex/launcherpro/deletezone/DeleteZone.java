/*
 * Takes part in drags as both a drag listener and a drop target. onDragStart shows the bar unless
 * the dragged view is a drawer item, onDragMove lights it while the point is inside it, and
 * onDragEnd hides it again. onDrop removes the dropped view's item from the stores; a folder is
 * removed only after the user confirms in a dialog. Every hit test goes through isOver, which
 * fails while the bar is hidden.
 */
package com.ralsadex.launcherpro.deletezone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

import com.graphics.engine.view.GLView;
import com.graphics.engine.widget.GLTextView;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.appdrawer.fastsearch.FastSearchView;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.drag.DragEventListener;
import com.ralsadex.launcherpro.common.drag.DragListener;
import com.ralsadex.launcherpro.common.manager.ScreenManager;
import com.ralsadex.launcherpro.common.store.IconManager;
import com.ralsadex.launcherpro.common.store.ShortcutInfoStore;
import com.ralsadex.launcherpro.common.store.ShortcutStore;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.dock.view.Dock;
import com.ralsadex.launcherpro.dock.view.DockLayout;
import com.ralsadex.launcherpro.workspace.view.ScreenFolderView;
import com.ralsadex.launcherpro.workspace.view.Workspace;
import com.ralsadex.settings.dialog.DialogFactory;
import com.ralsadex.settings.dialog.SimpleTipDialog;

/**
 * The bar that shows while something is dragged; it lights up while the finger is over it and
 * takes a drop that lands on it.
 */
public class DeleteZone extends GLView implements DragListener, DragEventListener {
    /**
     * Reused for each hit test, so a drag move allocates nothing.
     */
    private final Rect rect = new Rect();

    public DeleteZone(Context context) {
        super(context);
        init();
    }

    public DeleteZone(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeleteZone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Hidden until a drag starts; a layout without its own background gets the default red bar and label. */
    private void init() {
        setVisible(false);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.core_delete_zone_bg);
        }
        GLTextView label = new GLTextView(getContext());
        label.setText(getResources().getString(R.string.core_delete_zone));
        label.setTextColor(Color.WHITE);
        label.getTextView().setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows for the items of the home screen, not for apps dragged from the drawer. */
    @Override
    public void onDragStart(DragInfo dragInfo) {
        setVisible(!FastSearchView.isDrawerItem(dragInfo.dragObject.getView()));
        // Clears any lit state left over from a previous drag.
        setActivated(false);
    }

    @Override
    public void onDragEnd(DragInfo dragInfo) {
        setActivated(false);
        setVisible(false);
    }

    @Override
    public boolean onDragMove(DragInfo dragInfo, int x, int y) {
        boolean over = isOver(x, y);
        setActivated(over);
        // The return value tells the caller whether the point is over the bar.
        return over;
    }

    /** A dropped item leaves the home screen; a folder goes only when the user confirms. */
    @Override
    public boolean onDrop(DragInfo dragInfo, int x, int y) {
        // During drawer drags the bar stays hidden, so such a drop is refused here.
        if (!isOver(x, y)) {
            return false;
        }
        final GLView v = dragInfo.dragObject.getView();
        if (v instanceof ScreenFolderView) {
            // The folder view stays shown while the dialog waits; cancel leaves it where it is and
            // does nothing else.
            v.setVisibility(VISIBLE);
            DialogFactory.showDeleteFolderTipDialog((Activity) getContext(), new SimpleTipDialog.Listener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // Removal runs in the confirm callback, after onDrop has already returned
                    // true.
                    remove(v);
                }
            });
        } else {
            remove(v);
        }
        // True marks the drop as taken by this bar, even for a folder still waiting for
        // confirmation.
        return true;
    }

    private static void remove(GLView v) {
        // The screens registered under 1 and 3 are cast to Workspace and Dock; anything else there
        // throws ClassCastException.
        Workspace workspace = (Workspace) ScreenManager.getInstance().getScreen(1);
        Dock dock = (Dock) ScreenManager.getInstance().getScreen(3);
        if (v instanceof ScreenFolderView) {
            ScreenFolderView.FolderInfo folder = ((ScreenFolderView) v).getFolderInfo();
            // Each item inside the folder is removed from IconManager before the folder itself
            // goes.
            for (ItemView.ItemInfo item : folder.getItems()) {
                IconManager.getInstance().remove(item.getItemId());
            }
            // The folder's parent decides which container removes it: a DockLayout parent means
            // the dock, any other the workspace.
            if (v.getGLParent() instanceof DockLayout) {
                dock.removeFolder((ScreenFolderView) v, folder);
            } else {
                workspace.removeFolder((ScreenFolderView) v, folder);
            }
            return;
        }
        // Any other view is taken as an ItemView; its id is removed from ShortcutStore and
        // forgotten by ShortcutInfoStore and IconManager.
        long id = ((ItemView) v).getItemInfo().getItemId();
        ShortcutStore.getInstance().remove(id);
        ShortcutInfoStore.getInstance().forget(id);
        IconManager.getInstance().forget(id);
        // The workspace and the dock are both rebuilt, since the item may have sat in either.
        workspace.reload();
        dock.refresh();
    }

    private boolean isOver(int x, int y) {
        if (!isVisible()) {
            return false;
        }
        // The bar's rect is taken in the container's coordinates so that it can be compared with
        // the drag point.
        DragController.getRectInContainer(this, rect);
        return rect.contains(x, y);
    }
}
