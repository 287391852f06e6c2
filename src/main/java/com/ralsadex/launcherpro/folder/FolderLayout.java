/*
 * Shows an open folder's items in a paged 3 x 3 grid, followed by one add cell. The pages sit side
 * by side horizontally, and scrolling by whole widths turns them. setFolderInfo fills the
 * children, and onMeasure fixes cellHeight, which onLayout then reuses. The intercept and touch
 * handlers share downX and swiping to turn pages and keep the indicator in step. The add cell
 * opens a panel inside the parent folder view; its confirm button rewrites the folder's item list,
 * moves unchecked items to the workspace and reloads the home screen. A long press hands the item
 * to the DragController, whose onDragStart callback removes it from the folder and dismisses the
 * folder.
 */
package com.ralsadex.launcherpro.folder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;

import com.graphics.engine.view.GLLayoutInflater;
import com.graphics.engine.view.GLView;
import com.graphics.engine.view.GLViewGroup;
import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.common.appdata.AppDataManager;
import com.ralsadex.launcherpro.common.data.DataManager;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.drag.DragListener;
import com.ralsadex.launcherpro.common.drag.DropTarget;
import com.ralsadex.launcherpro.common.manager.AnalyticsManager;
import com.ralsadex.launcherpro.common.manager.ScreenManager;
import com.ralsadex.launcherpro.common.store.IconManager;
import com.ralsadex.launcherpro.common.store.ShortcutInfoStore;
import com.ralsadex.launcherpro.common.store.ShortcutStore;
import com.ralsadex.launcherpro.data.item.ItemModel;
import com.ralsadex.launcherpro.data.item.ShortcutModel;
import com.ralsadex.launcherpro.dock.view.Dock;
import com.ralsadex.launcherpro.folder.adding.FolderAddItemView;
import com.ralsadex.launcherpro.folder.adding.FolderAddListView;
import com.ralsadex.launcherpro.indicator.IndicatorView;
import com.ralsadex.launcherpro.toast.ToastManager;
import com.ralsadex.launcherpro.workspace.view.ScreenFolderView;
import com.ralsadex.launcherpro.workspace.view.ScreenItemView;
import com.ralsadex.launcherpro.workspace.view.Workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of an open folder: its items, then the add cell, in pages of COLUMNS x ROWS that a
 * horizontal swipe turns; the indicator shows the pages. Tapping an item starts it, a long press
 * drags it out of the folder, and the add cell shows the adding panel (folder_add_panel).
 */
public class FolderLayout extends GLViewGroup implements GLView.OnClickListener, GLView.OnLongClickListener,
        DropTarget, DragListener {
    public static final int COLUMNS = 3;
    public static final int ROWS = 3;
    /**
     * Nine cells per page. Child i goes on page i / 9 at cell i % 9.
     */
    private static final int PER_PAGE = COLUMNS * ROWS;

    private ScreenFolderView.FolderInfo folderInfo;
    private IndicatorView indicator;
    private DragController dragController;
    /**
     * This is the resource height. It is used when the height is not fixed by the parent.
     */
    private final int defaultCellHeight;
    /**
     * onMeasure rewrites this on every pass, and onLayout reads it, so layout depends on the last
     * measure.
     */
    private int cellHeight;
    private final int touchSlop;
    /**
     * This is the page shown, counted from 0. onLayout scrolls to currentPage * width, and the
     * touch handlers and clearItems change it.
     */
    private int currentPage;
    /**
     * The X of the last down event. onInterceptTouchEvent and onTouchEvent both set and read it.
     */
    private float downX;
    private boolean swiping;
    /**
     * The panel is added to the parent view, not to this grid, so it has to be removed through the
     * parent.
     */
    private GLView addPanel;

    public FolderLayout(Context context) {
        this(context, null);
    }

    public FolderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultCellHeight = getResources().getDimensionPixelSize(R.dimen.core_folder_cell_height);
        cellHeight = defaultCellHeight;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIndicator(IndicatorView indicator) {
        this.indicator = indicator;
        // The indicator may be set after items are bound, so it is synced at once.
        updateIndicator();
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /** Shows the folder's items and the add cell, from the first page. */
    public void setFolderInfo(ScreenFolderView.FolderInfo info) {
        // This drops any previous folder's views, any open panel and the page position before
        // binding.
        clearItems();
        folderInfo = info;
        GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
        List<FolderItemView.FolderItemInfo> items = info.getItems();
        for (FolderItemView.FolderItemInfo item : items) {
            FolderItemView view = (FolderItemView) inflater.inflate(R.layout.folder_item_view, null);
            view.bindItem(item);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            addView(view);
        }
        FolderItemAddView add = (FolderItemAddView) inflater.inflate(R.layout.folder_item_add_view, null);
        // The add cell's index equals the item count, so it follows the last item. It is also a
        // child, so it counts toward the page total.
        add.bindItem(new FolderItemAddView.AddItemInfo(items.size()));
        add.setOnClickListener(this);
        addView(add);
        updateIndicator();
    }

    /** Also takes the adding panel away: closing the folder leaves it as it was. */
    public void clearItems() {
        removeAllViews();
        if (addPanel != null) {
            ((GLViewGroup) getGLParent()).removeView(addPanel);
            addPanel = null;
        }
        folderInfo = null;
        currentPage = 0;
        // Page 0 and scroll 0 keep a reopened folder from starting on a stale page.
        scrollTo(0, 0);
        updateIndicator();
    }

    private int getPageCount() {
        // This is a ceiling division of the child count, including the add cell, with at least 1
        // page. For example, 8 items plus the add cell make 9 children and 1 page; 9 items make 10
        // children and 2 pages.
        return Math.max(1, (getChildCount() + PER_PAGE - 1) / PER_PAGE);
    }

    private void updateIndicator() {
        if (indicator != null) {
            indicator.setCount(getPageCount());
            indicator.setCurrent(currentPage);
            // With a single page, the dots are hidden.
            indicator.setVisible(getPageCount() > 1);
        }
    }

    @Override
    public void onClick(GLView v) {
        if (v instanceof FolderItemAddView) {
            showAddPanel();
            return;
        }
        // Every child other than the add cell is a FolderItemView, so this cast holds for item
        // taps.
        Intent intent = ((FolderItemView) v).getItemInfo().getIntent();
        if (intent != null) {
            try {
                // A copy is started with NEW_TASK added, so the item's stored intent keeps its own
                // flags.
                getContext().startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                ToastManager.getInstance().show(getContext(), getResources().getString(R.string.app_not_install));
            }
        }
    }

    /** The apps list over the folder: confirm applies the checks, cancel leaves the folder as it was. */
    private void showAddPanel() {
        // The panel is attached to the grid's parent so that it overlays the folder rather than
        // taking a grid cell.
        final GLViewGroup folder = (GLViewGroup) getGLParent();
        // It is inflated against the folder for its layout params but not attached yet; addView
        // below attaches it.
        addPanel = GLLayoutInflater.from(getContext()).inflate(R.layout.folder_add_panel, folder, false);
        final FolderAddListView list = (FolderAddListView) addPanel.findViewById(R.id.folder_add_list);
        // The list starts from the folder's current items.
        list.setItems(folderInfo.getItems());
        addPanel.findViewById(R.id.folder_add_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(GLView v) {
                applySelection(list.getSelectedItems());
            }
        });
        addPanel.findViewById(R.id.folder_add_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(GLView v) {
                // Cancel only detaches the panel; folderInfo is not touched.
                folder.removeView(addPanel);
                addPanel = null;
            }
        });
        folder.addView(addPanel);
    }

    /**
     * Checked apps not in the folder move into it, unchecked items go to the end of the workspace;
     * the folder reloads (action 12) and the home screen shows the moves.
     */
    private void applySelection(List<FolderAddItemView.ItemData> selected) {
        ScreenFolderView.FolderInfo info = folderInfo;
        List<FolderItemView.FolderItemInfo> items = new ArrayList<FolderItemView.FolderItemInfo>();
        List<Long> ids = new ArrayList<Long>();
        for (FolderAddItemView.ItemData d : selected) {
            // ids begins as every checked id. Matches with existing items are removed below, so
            // what remains afterwards are the newly checked apps.
            ids.add(d.getItemId());
        }
        for (FolderItemView.FolderItemInfo item : info.getItems()) {
            // Checked folder items are kept in their old order. Unchecked ones are moved out.
            if (ids.remove(item.getItemId())) {
                items.add(item);
            } else {
                ShortcutModel place = new ShortcutModel();
                // placeAtEnd fills place with a free screen and cell at the end of the workspace,
                // and moveIn then uses those coordinates.
                ShortcutStore.getInstance().placeAtEnd(place);
                ShortcutStore.getInstance().moveIn(item.getItemId(), LauncherProvider.CONTAINER_DESKTOP,
                        place.getScreen(), place.getCellX(), place.getCellY());
            }
        }
        for (long id : ids) {
            ItemModel m = ShortcutStore.getInstance().get(id);
            m = m != null ? m : ShortcutInfoStore.getInstance().get(id);
            // The id is looked up in three stores in turn: shortcuts, shortcut infos, then icons.
            m = m != null ? m : IconManager.getInstance().get(id);
            // An app with no item gets a shortcut, which moves into the folder.
            m = m != null ? m : DataManager.addShortcut(AppDataManager.getInstance().getAppByItemId(id));
            // Each new entry is tied to this folder's info before fillInfo copies the model's data
            // into it.
            FolderItemView.FolderItemInfo item = new FolderItemView.FolderItemInfo(info);
            ScreenItemView.fillInfo(item, m, getContext());
            items.add(item);
        }
        // The contents of the folder's own list are replaced in place, so anything holding that
        // list sees the new items.
        info.getItems().clear();
        info.getItems().addAll(items);
        // Indexes are renumbered from 0. Kept items come first, then new ones in selection order;
        // for example, keeping two and adding one gives 0, 1 and 2.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setIndex(i);
        }
        Message msg = new Message();
        msg.obj = info;
        AnalyticsManager.getInstance().sendMessage(-1, 9, 12, msg);
        ((Workspace) ScreenManager.getInstance().getScreen(1)).reload();
        ((Dock) ScreenManager.getInstance().getScreen(3)).refresh();
        // The search starts two levels up, at the grandparent, and walks down to find the folder
        // icon that the reload recreated.
        rebind(getGLParent().getGLParent(), info);
    }

    /** The reloaded home screen made a new icon for the folder: it shows the open folder's info. */
    private static void rebind(View v, ScreenFolderView.FolderInfo info) {
        // The match is by equals on the folder info. Once found, the icon is rebound and its
        // subtree is not searched further.
        if (v instanceof ScreenFolderView && info.equals(((ScreenFolderView) v).getFolderInfo())) {
            ((ScreenFolderView) v).setFolderInfo(info);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rebind(((ViewGroup) v).getChildAt(i), info);
            }
        }
    }

    /** A long press drags the item out: it leaves the folder (action 19 rebuilds it) and the folder closes. */
    @Override
    public boolean onLongClick(GLView v) {
        // Returning false declines the long press when there is no controller or a drag is already
        // running.
        if (dragController == null || dragController.isDragging()) {
            return false;
        }
        // startDrag leads to the onDragStart callback below, which takes the item out of the
        // folder.
        dragController.startDrag(v);
        return true;
    }

    /** A fixed height is split into ROWS; else the grid is as high as the rows the first page uses. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            // Each row gets an equal share of the inner height. For example, 900 px with 30 px top
            // and bottom padding gives 280 px per row.
            cellHeight = (height - getPaddingTop() - getPaddingBottom()) / ROWS;
        } else {
            // Rows needed is the ceiling of the child count over COLUMNS, clamped to the range 1
            // to ROWS. For example, 4 children give 2 rows and 10 children give 3.
            int rows = Math.min(ROWS, Math.max(1, (getChildCount() + COLUMNS - 1) / COLUMNS));
            cellHeight = defaultCellHeight;
            height = rows * cellHeight + getPaddingTop() + getPaddingBottom();
        }
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            int page = i / PER_PAGE;
            int cell = i % PER_PAGE;
            // Each page is shifted right by one full width. For example, child index 9 is on page
            // 1, cell 0, at left = width + paddingLeft.
            int left = page * width + getPaddingLeft() + (cell % COLUMNS) * cellWidth;
            int top = getPaddingTop() + (cell / COLUMNS) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
        // After a relayout, the scroll position is restored to the current page's offset.
        scrollTo(currentPage * width, 0);
    }

    /** Takes the touch over from the items once the finger moves sideways past the slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Swiping needs more than one page and a horizontal move beyond the touch slop.
                // Until then the items keep the touch, so taps and long presses still work.
                swiping = getPageCount() > 1 && Math.abs(ev.getX() - downX) > touchSlop;
                break;
        }
        // Returning true takes over the rest of the gesture, and onTouchEvent handles it from then
        // on.
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // dx is measured from the down point stored by the intercept handler. In the DOWN case,
        // downX is reset instead of using dx.
        int dx = (int) (ev.getX() - downX);
        int width = getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = currentPage * width - dx;
                // The page follows the finger but is clamped between the first and last page. For
                // example, with width 600 on page 1, dx = -100 scrolls to 700.
                scrollTo(Math.max(0, Math.min(x, (getPageCount() - 1) * width)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A move of more than a quarter width turns exactly one page. A leftward move (dx
                // < 0) goes to the next page. With width 600, this needs more than 150 px.
                if (Math.abs(dx) > width / 4) {
                    currentPage = Math.max(0, Math.min(getPageCount() - 1, currentPage + (dx < 0 ? 1 : -1)));
                }
                scrollTo(currentPage * width, 0);
                swiping = false;
                // The indicator is updated after the page snaps so that its current dot matches.
                updateIndicator();
                break;
        }
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        // The grid accepts drops, but onDrop does nothing with them.
        return true;
    }

    @Override
    public void onDrop(GLView source, DragListener.DragInfo dragInfo, boolean fromAllApp, boolean deleteTarget) {
        // Nothing to do: a drag from the grid closes the folder (onDragStart), so the workspace or
        // the dock takes the drop.
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onDragStart(DragListener.DragInfo dragInfo) {
        GLView v = dragInfo.dragObject.getView();
        // This reacts only to a drag of one of this grid's own item views; other drags pass by.
        if (v instanceof FolderItemView && v.getParent() == this) {
            // The item leaves the folder's list before the message is sent, so the message carries
            // the reduced list.
            folderInfo.getItems().remove(((FolderItemView) v).getItemInfo());
            Message msg = new Message();
            msg.obj = folderInfo;
            AnalyticsManager.getInstance().sendMessage(-1, 9, 19, msg);
            ((Folder) getGLParent()).dismiss();
        }
    }

    @Override
    public void onDragEnd(DragListener.DragInfo dragInfo) {
        // The grid is relaid out after any drag ends.
        requestLayout();
    }
}
