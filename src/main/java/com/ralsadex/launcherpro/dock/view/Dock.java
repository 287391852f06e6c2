/*
 * Shows the dock row: a DockLayout child that refresh rebuilds from ShortcutInfoStore, with each
 * item in the slot given by its cellX. While attached it is registered with ScreenManager,
 * AnalyticsManager and DataManager, and it refreshes when data loads. A long press starts a drag
 * through the DragController; onDrop then puts the dropped item into a free slot or, when another
 * item sits there, builds or extends a folder through dropOnItem. When an item comes from the
 * desktop, the workspace is reloaded so it stops showing that item.
 */
package com.ralsadex.launcherpro.dock.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.appdrawer.fastsearch.FastSearchView;
import com.ralsadex.launcherpro.common.data.DataManager;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.drag.DragEventListener;
import com.ralsadex.launcherpro.common.drag.DragListener;
import com.ralsadex.launcherpro.common.manager.AnalyticsManager;
import com.ralsadex.launcherpro.common.manager.MessageHandler;
import com.ralsadex.launcherpro.common.manager.ScreenManager;
import com.ralsadex.launcherpro.common.store.FolderInfoStore;
import com.ralsadex.launcherpro.common.store.ShortcutInfoStore;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.data.item.ItemModel;
import com.ralsadex.launcherpro.folder.FolderItemView;
import com.ralsadex.launcherpro.workspace.view.ScreenFolderView;
import com.ralsadex.launcherpro.workspace.view.ScreenItemView;
import com.ralsadex.launcherpro.workspace.view.Workspace;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The row of items under the pages (ShortcutInfoStore), in a DockLayout.
 */
public class Dock extends GLView implements MessageHandler, DragListener, DragEventListener,
        DataManager.Callback, GLView.OnClickListener, GLView.OnLongClickListener {
    /**
     * Created once in the constructor and holds every item view; each refresh clears and refills
     * it.
     */
    private final DockLayout layout;
    /**
     * Null until setDragController is called; long presses start no drag before then.
     */
    private DragController dragController;

    public Dock(Context context) {
        this(context, null);
    }

    public Dock(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new DockLayout(context);
        addView(layout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each registration here is undone in onDetachedFromWindow, so a detached dock gets no
        // messages or data callbacks.
        ScreenManager.getInstance().register(this);
        AnalyticsManager.getInstance().register(this);
        DataManager.getInstance().addCallback(this);
        // Bound on the next turn: binding may change views that are still being attached.
        if (DataManager.getInstance().isLoaded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataManager.getInstance().removeCallback(this);
        AnalyticsManager.getInstance().unregister(this);
        ScreenManager.getInstance().unregister(this);
    }

    @Override
    public void onDataLoaded() {
        refresh();
    }

    /** Rebuilds the row from the stored dock items. */
    public void refresh() {
        // Every child is removed and recreated, so views from before a refresh are never reused.
        layout.removeAllViews();
        for (ItemModel m : ShortcutInfoStore.getInstance().getAll()) {
            // Items whose cellX is SLOTS or more stay in the store but get no view.
            if (m.getCellX() < DockLayout.SLOTS) {
                layout.addView(ScreenItemView.create(getContext(), m, this, this), new DockLayout.LayoutParams(m.getCellX()));
            }
        }
    }

    public void updateLayout() {
        layout.requestLayout();
    }

    /** Closes the gaps: the items take positions 0, 1, ... in their order. */
    public void rearrange() {
        int position = 0;
        // Example: items at cellX 0, 2 and 4 end at 0, 1 and 2; the item at 0 is left alone, and
        // only moved items are marked changed and written.
        for (ItemModel m : sortedItems()) {
            if (m.getCellX() != position) {
                m.setCell(position, 0);
                m.setChanged(true);
                ShortcutInfoStore.getInstance().updateItem(m);
            }
            position++;
        }
        // The views are rebuilt once, after all writes.
        refresh();
    }

    private List<ItemModel> sortedItems() {
        List<ItemModel> items = ShortcutInfoStore.getInstance().getAll();
        Collections.sort(items, new Comparator<ItemModel>() {
            @Override
            public int compare(ItemModel a, ItemModel b) {
                // Subtraction is enough for slot numbers; items with equal cellX keep their list
                // order, since Collections.sort is stable.
                return a.getCellX() - b.getCellX();
            }
        });
        return items;
    }

    /** Drops the item onto the target item: into the target folder, or both into a new folder there. */
    public void dropOnItem(int position, ItemView.ItemInfo dragInfo, GLView pending, GLView target,
                           ItemView.ItemInfo targetInfo, boolean animate) {
        long folderId;
        if (target instanceof ScreenFolderView) {
            // For an existing folder, its info's container id is the folder id that items move
            // into.
            folderId = ((ScreenFolderView) target).getFolderInfo().getContainerId();
        } else {
            ItemModel t = ShortcutInfoStore.getInstance().getItem(targetInfo.getItemId());
            // A target missing from the store ends the drop with nothing moved.
            if (t == null) {
                return;
            }
            // A new dock folder takes the target's slot; the target moves in first, then the
            // dragged item.
            ItemModel folder = new ItemModel();
            folder.setContainer(LauncherProvider.CONTAINER_DOCK);
            folder.setCell(t.getCellX(), 0);
            folderId = ScreenFolderView.createFolder(getContext(), ShortcutInfoStore.getInstance(), folder);
            ScreenFolderView.moveIntoFolder(targetInfo, folderId);
        }
        ScreenFolderView.moveIntoFolder(dragInfo, folderId);
        refresh();
        // An item whose info names the desktop as its container is reloaded out of the workspace,
        // if a screen is registered under 1.
        if (dragInfo.getContainerId() == LauncherProvider.CONTAINER_DESKTOP && ScreenManager.getInstance().getScreen(1) != null) {
            ((Workspace) ScreenManager.getInstance().getScreen(1)).reload();
        }
    }

    /** The folder holds one item: the item takes the folder's slot, and the folder goes. */
    public GLView replaceFolderWithItem(ScreenFolderView.FolderInfo folderInfo, FolderItemView.FolderItemInfo item) {
        // Null when the folder is not in the store; nothing changes then.
        ItemModel folder = ShortcutInfoStore.getInstance().getItem(folderInfo.getId());
        if (folder == null) {
            return null;
        }
        // The folder's row and its folder record go before the item moves, so the slot it takes is
        // free.
        ShortcutInfoStore.getInstance().remove(folder.getId());
        FolderInfoStore.getInstance().removeFolder(folder.getId());
        ShortcutInfoStore.getInstance().moveIn(item.getItemId(), LauncherProvider.CONTAINER_DOCK, 0, folder.getCellX(), 0);
        refresh();
        // Finds the new view by item id; returns null if the item got none, for example when the
        // slot is SLOTS or more.
        for (int i = 0; i < layout.getChildCount(); i++) {
            GLView child = layout.getChildAt(i);
            if (((ItemView) child).getItemInfo().getItemId() == item.getItemId()) {
                return child;
            }
        }
        return null;
    }

    public void removeFolder(ScreenFolderView folderView, ScreenFolderView.FolderInfo folderInfo) {
        ShortcutInfoStore.getInstance().remove(folderInfo.getId());
        FolderInfoStore.getInstance().removeFolder(folderInfo.getId());
        // Only this view is removed; the other items keep their views and slots, with no refresh.
        layout.removeView(folderView);
    }

    @Override
    public void onClick(GLView v) {
        ScreenItemView.open(v);
    }

    /** A long press on an item drags it. */
    @Override
    public boolean onLongClick(GLView v) {
        // No controller, a drag already running or a view that is not an ItemView leave the press
        // unhandled.
        if (dragController == null || dragController.isDragging() || !(v instanceof ItemView)) {
            return false;
        }
        dragController.startDrag(v);
        return true;
    }

    @Override
    public int getContainerType() {
        return 3;
    }

    /** An open folder (1) hides the row until it closes (0). */
    @Override
    public boolean handleMessage(int pageId, int action, Message msg) {
        // Any other action is left unhandled.
        if (action == 0 || action == 1) {
            setVisible(action == 0);
            return true;
        }
        return false;
    }

    @Override
    public void onDragStart(DragInfo dragInfo) {
    }

    @Override
    public void onDragEnd(DragInfo dragInfo) {
    }

    @Override
    public boolean onDragMove(DragInfo dragInfo, int x, int y) {
        // Claims the point only while shown and inside its bounds.
        return isVisible() && contains(x, y);
    }

    /** A dropped item goes to the free slot under the point, or with the item there into a folder (dropOnItem). */
    @Override
    public boolean onDrop(DragInfo dragInfo, int x, int y) {
        GLView v = dragInfo.dragObject.getView();
        // A hidden dock, a point outside it, a view that is not an item or a drawer item each make
        // the drop fail.
        if (!isVisible() || !contains(x, y) || !(v instanceof ItemView) || FastSearchView.isDrawerItem(v)) {
            return false;
        }
        ItemView.ItemInfo info = ((ItemView) v).getItemInfo();
        // Slot index from the point's offset across the width; for example, with a width of 500
        // and 5 slots, an offset of 230 gives 230 * 5 / 500 = 2.
        int position = (x - getLeft()) * DockLayout.SLOTS / getWidth();
        GLView target = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            GLView child = layout.getChildAt(i);
            // The dragged view never counts as the target; if several children share the slot, the
            // last one wins.
            if (child != v && ((DockLayout.LayoutParams) child.getLayoutParams()).getPosition() == position) {
                target = child;
            }
        }
        if (target == null) {
            // A free slot: the item moves into the dock there.
            ShortcutInfoStore.getInstance().moveIn(info.getItemId(), LauncherProvider.CONTAINER_DOCK, 0, position, 0);
            refresh();
        } else if (!(v instanceof ScreenFolderView)) {
            // dropOnItem reloads the workspace itself, hence the early return.
            dropOnItem(position, info, null, target, ((ItemView) target).getItemInfo(), true);
            return true;
        } else {
            // A folder dropped on an occupied slot is refused.
            return false;
        }
        if (info.getContainerId() == LauncherProvider.CONTAINER_DESKTOP && ScreenManager.getInstance().getScreen(1) != null) {
            ((Workspace) ScreenManager.getInstance().getScreen(1)).reload();
        }
        return true;
    }

    private boolean contains(int x, int y) {
        // Half-open test in parent coordinates: points on the right and bottom edges count as
        // outside.
        return x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
    }
}
