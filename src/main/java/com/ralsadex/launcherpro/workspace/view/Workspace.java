/*
 * Holds the home pages as children laid side by side and scrolls between them. reload rebuilds
 * every page from a snapshot of ShortcutStore when data loads or after an edit; the one weather
 * widget view stays on page 0 across rebuilds. The editing methods write to the store and then
 * call reload, except removeFolder, which only takes the folder view off its page. Touch handling
 * decides whether a gesture pages or goes to the items, tracks velocity, and ends in snapToPage,
 * which animates scrollX while currentPage and the indicator change at once. Registration with
 * ScreenManager, AnalyticsManager and DataManager lasts from attach to detach.
 */
package com.ralsadex.launcherpro.workspace.view;

import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.graphics.engine.view.GLLayoutInflater;
import com.graphics.engine.view.GLView;
import com.graphics.engine.view.GLViewGroup;
import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.appdrawer.fastsearch.FastSearchView;
import com.ralsadex.launcherpro.appwidget.AppWidgetHelper;
import com.ralsadex.launcherpro.common.appdata.AppDataManager;
import com.ralsadex.launcherpro.common.data.DataManager;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.drag.DragEventListener;
import com.ralsadex.launcherpro.common.drag.DragListener;
import com.ralsadex.launcherpro.common.manager.ActionCenter;
import com.ralsadex.launcherpro.common.manager.AnalyticsManager;
import com.ralsadex.launcherpro.common.manager.MessageHandler;
import com.ralsadex.launcherpro.common.manager.ScreenManager;
import com.ralsadex.launcherpro.common.store.FolderInfoStore;
import com.ralsadex.launcherpro.common.store.ShortcutStore;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.data.item.ShortcutModel;
import com.ralsadex.launcherpro.dock.view.Dock;
import com.ralsadex.launcherpro.folder.FolderItemView;
import com.ralsadex.launcherpro.indicator.IndicatorView;
import com.ralsadex.launcherpro.model.app.AppInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The home pages (ScreenFragment) side by side, one screen wide each, moved by a horizontal swipe.
 * The first page holds the weather widget in its top row.
 */
public class Workspace extends GLViewGroup implements MessageHandler, DragListener, DragEventListener,
        DataManager.Callback, GLView.OnClickListener, GLView.OnLongClickListener {
    /**
     * Length in milliseconds of each snap animation started by snapToPage.
     */
    private static final int SNAP_DURATION = 250;

    private IndicatorView indicator;
    private DragController dragController;
    private GLView weatherWidget;
    /**
     * Index of the page shown or being snapped to; it changes before the animation ends, and
     * setCurrentPage keeps it at zero or above.
     */
    private int currentPage;
    /**
     * Turns true on the first reload, so LauncherActivity.onFirstEnter runs once for each instance
     * of this view.
     */
    private boolean entered;
    /**
     * Distance a finger must move before the gesture can count as paging, scaled for the screen.
     */
    private final int touchSlop;
    /**
     * Minimum horizontal speed, in pixels per second, that counts as a fling: 400 dp/s, so 1200
     * px/s at density 3.
     */
    private final float flingVelocity;
    /**
     * Created on the first tracked event and recycled at the end of each gesture.
     */
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    /**
     * Last x seen during a swipe; each move scrolls by the distance from it.
     */
    private float lastX;
    /**
     * True while a horizontal swipe owns the touch stream; onLayout leaves the scroll alone while
     * it is set.
     */
    private boolean paging;
    private ValueAnimator snapAnimator;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingVelocity = 400 * getResources().getDisplayMetrics().density;
    }

    public void setIndicatorView(IndicatorView indicator) {
        this.indicator = indicator;
        // The indicator count is at least one, even before reload has added any pages.
        indicator.setCount(Math.max(1, getChildCount()));
        indicator.setCurrent(currentPage);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public DragController getDragController() {
        return dragController;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ScreenManager.getInstance().register(this);
        AnalyticsManager.getInstance().register(this);
        // The callback is added before isLoaded is checked, so a load that finishes later still
        // arrives through onDataLoaded.
        DataManager.getInstance().addCallback(this);
        // Bound on the next turn: binding may change views that are still being attached.
        if (DataManager.getInstance().isLoaded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registrations made in onAttachedToWindow, in reverse order.
        DataManager.getInstance().removeCallback(this);
        AnalyticsManager.getInstance().unregister(this);
        ScreenManager.getInstance().unregister(this);
    }

    @Override
    public void onDataLoaded() {
        // Each time a load finishes, the full rebuild runs.
        reload();
    }

    /** Rebuilds the pages from the stored items. */
    public void reload() {
        Context context = getContext();
        // One snapshot: the worker may be loading the store meanwhile.
        List<ShortcutModel> all = ShortcutStore.getInstance().getAll();
        // The page count is one past the highest screen index and at least one: items on screens 0
        // and 2 give three pages, with the middle one empty.
        int count = 1;
        for (ShortcutModel m : all) {
            count = Math.max(count, m.getScreen() + 1);
        }
        // Extra pages are removed from the end, and missing ones are appended with this view as
        // their long-press listener.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            ScreenFragment page = new ScreenFragment(context);
            page.setOnLongClickListener(this);
            addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Every child except the weather widget is removed, so that view survives each rebuild
        // instead of being inflated again; the loop runs backwards so removals do not shift the
        // indices still to visit.
        for (int i = 0; i < count; i++) {
            GLViewGroup page = (GLViewGroup) getChildAt(i);
            for (int j = page.getChildCount() - 1; j >= 0; j--) {
                if (page.getChildAt(j) != weatherWidget) {
                    page.removeViewAt(j);
                }
            }
        }
        // The widget is inflated only once, into page 0, and spans the whole top row; passing
        // false to inflate leaves the adding to the addView call with grid params.
        if (weatherWidget == null) {
            ScreenFragment first = (ScreenFragment) getChildAt(0);
            weatherWidget = GLLayoutInflater.from(context).inflate(R.layout.weather_widget, first, false);
            weatherWidget.setOnLongClickListener(this);
            first.addView(weatherWidget, new ScreenFragment.LayoutParams(0, 0, ShortcutStore.COLUMNS, 1));
        }
        for (ShortcutModel m : all) {
            // Widgets without provider info give null and are skipped, so their records stay in
            // the store but show nothing; ScreenItemView.create handles every other type.
            View view = m.getItemType() == LauncherProvider.ITEM_TYPE_WIDGET ? createWidgetView(m) : ScreenItemView.create(context, m, this, this);
            if (view != null) {
                ((ScreenFragment) getChildAt(m.getScreen())).addView(view,
                        new ScreenFragment.LayoutParams(m.getCellX(), m.getCellY(), m.getSpanX(), m.getSpanY()));
            }
        }
        if (indicator != null) {
            indicator.setCount(count);
        }
        // When pages shrink, the current page is clamped to the last one: on page 3 with two pages
        // left, it becomes page 1.
        setCurrentPage(Math.min(currentPage, count - 1));
        // The scroll jumps without animation; before the first layout getWidth() is 0, and
        // onLayout repeats the scroll with the real width.
        scrollTo(currentPage * getWidth(), 0);
        if (!entered) {
            entered = true;
            ((LauncherActivity) getContext()).onFirstEnter();
        }
    }

    private View createWidgetView(ShortcutModel m) {
        // Returns null when the manager has no provider info for the id, and reload then skips the
        // item.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(getContext()).getAppWidgetInfo(m.getAppWidgetId());
        return info != null ? AppWidgetHelper.getHost().createView(getContext(), m.getAppWidgetId(), info) : null;
    }

    /** Places the bound widget at the first free block of the current page (else on a new page). */
    public void addAppWidget(int appWidgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(getContext()).getAppWidgetInfo(appWidgetId);
        if (info == null) {
            return;
        }
        ShortcutStore store = ShortcutStore.getInstance();
        // Cell sizes are at least 1 pixel, so the divisions below cannot divide by zero before
        // layout.
        int cellWidth = Math.max(1, getWidth() / ShortcutStore.COLUMNS);
        int cellHeight = Math.max(1, getHeight() / ShortcutStore.getRows());
        // Each span is the minimum size divided by the cell size, rounded up and clamped to the
        // grid: a 250 px wide widget with 216 px cells needs (250 + 215) / 216 = 2 columns. The
        // row span is capped one row short of getRows().
        int spanX = Math.max(1, Math.min(ShortcutStore.COLUMNS, (info.minWidth + cellWidth - 1) / cellWidth));
        int spanY = Math.max(1, Math.min(ShortcutStore.getRows() - 1, (info.minHeight + cellHeight - 1) / cellHeight));
        int screen = currentPage;
        int[] cell = store.findCell(screen, spanX, spanY);
        // With no free block on the current page, the widget goes to cell (0, 0) of the page index
        // that ShortcutStore.getPageCount() returns.
        if (cell == null) {
            screen = store.getPageCount();
            cell = new int[]{0, 0};
        }
        ShortcutModel m = new ShortcutModel();
        m.setItemType(LauncherProvider.ITEM_TYPE_WIDGET);
        m.setAppWidgetId(appWidgetId);
        m.setTitle(info.label);
        m.setContainer(LauncherProvider.CONTAINER_DESKTOP);
        m.setScreen(screen);
        m.setCell(cell[0], cell[1]);
        m.setSpan(spanX, spanY);
        store.add(m);
        // Clears the pending id held by AppWidgetHelper once the widget is stored.
        AppWidgetHelper.pendingWidgetId = -1;
        reload();
        // The snap comes after reload, so a newly added page already exists when snapToPage clamps
        // the index.
        snapToPage(screen);
    }

    /** Adds the shortcut the result describes (EXTRA_SHORTCUT_INTENT, _NAME, _ICON). */
    public void onShortcutResult(Intent data) {
        // Without a target intent, the result is ignored and nothing is stored.
        Intent target = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (target == null) {
            return;
        }
        ShortcutModel m = new ShortcutModel();
        m.setItemType(LauncherProvider.ITEM_TYPE_SHORTCUT);
        m.setContainer(LauncherProvider.CONTAINER_DESKTOP);
        m.setTitle(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        m.setIntent(target);
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (icon != null) {
            // The icon is stored as PNG bytes, which fillInfo later decodes into a drawable; PNG
            // is lossless, so the quality of 100 has no effect.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            m.setIcon(out.toByteArray());
        }
        ShortcutStore store = ShortcutStore.getInstance();
        // A free single cell on the current page is preferred; otherwise ShortcutStore.placeAtEnd
        // chooses the screen and cell. Either way, the place is set before add, so the stored
        // record carries it.
        int[] cell = store.findCell(currentPage, 1, 1);
        if (cell != null) {
            m.setScreen(currentPage);
            m.setCell(cell[0], cell[1]);
        } else {
            store.placeAtEnd(m);
        }
        store.add(m);
        reload();
        // m.getScreen() covers both branches, since placeAtEnd may have put the item on another
        // page.
        snapToPage(m.getScreen());
    }

    public void handleIntent(Intent data) {
        // Any incoming intent is treated as a shortcut result.
        onShortcutResult(data);
    }

    /** Drops the item onto the target item: into the target folder, or both into a new folder there. */
    public void dropOnItem(ItemView.ItemInfo dragInfo, GLView pending, GLView target, ItemView.ItemInfo targetInfo,
                           ItemView.ItemInfo info, boolean animate) {
        long folderId;
        // Dropping onto an existing folder uses that folder's container id as the destination.
        if (target instanceof ScreenFolderView) {
            folderId = ((ScreenFolderView) target).getFolderInfo().getContainerId();
        } else {
            ShortcutModel t = ShortcutStore.getInstance().getShortcut(targetInfo.getItemId());
            // If the target is no longer stored, the drop changes nothing.
            if (t == null) {
                return;
            }
            ShortcutModel folder = new ShortcutModel();
            folder.setContainer(LauncherProvider.CONTAINER_DESKTOP);
            folder.setScreen(t.getScreen());
            folder.setCell(t.getCellX(), t.getCellY());
            // The new folder takes the target's screen and cell, and the target moves into it
            // before the dragged item does.
            folderId = ScreenFolderView.createFolder(getContext(), ShortcutStore.getInstance(), folder);
            ScreenFolderView.moveIntoFolder(targetInfo, folderId);
        }
        ScreenFolderView.moveIntoFolder(dragInfo, folderId);
        reload();
    }

    /** The folder holds one item: the item takes the folder's place, and the folder goes. */
    public GLView replaceFolderWithItem(ScreenFolderView.FolderInfo folderInfo, FolderItemView.FolderItemInfo item) {
        ShortcutModel folder = ShortcutStore.getInstance().getShortcut(folderInfo.getId());
        // Returns null and changes nothing when the folder record is gone.
        if (folder == null) {
            return null;
        }
        // The folder's record and its folder info are both removed, then the item is moved to the
        // desktop at the folder's screen and cell.
        ShortcutStore.getInstance().remove(folder.getId());
        FolderInfoStore.getInstance().removeFolder(folder.getId());
        ShortcutStore.getInstance().moveIn(item.getItemId(), LauncherProvider.CONTAINER_DESKTOP, folder.getScreen(),
                folder.getCellX(), folder.getCellY());
        reload();
        // The view is looked up after reload, because reload replaces every item view; the result
        // is null if no view carries that id.
        return findItemView(item.getItemId());
    }

    public void removeFolder(ScreenFolderView folderView, ScreenFolderView.FolderInfo folderInfo) {
        ShortcutStore.getInstance().remove(folderInfo.getId());
        FolderInfoStore.getInstance().removeFolder(folderInfo.getId());
        // Only the folder view is taken off its parent page; nothing is reloaded here.
        if (folderView.getGLParent() instanceof GLViewGroup) {
            ((GLViewGroup) folderView.getGLParent()).removeView(folderView);
        }
    }

    /**
     * Scans every page in order and returns the first item view whose id matches.
     */
    private GLView findItemView(long itemId) {
        for (int i = 0; i < getChildCount(); i++) {
            GLViewGroup page = (GLViewGroup) getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                GLView child = page.getChildAt(j);
                if (child instanceof ItemView && ((ItemView) child).getItemInfo() != null
                        && ((ItemView) child).getItemInfo().getItemId() == itemId) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(GLView v) {
        ScreenItemView.open(v);
    }

    /** A long press on an item drags it; one on an empty spot of a page picks a widget to add. */
    @Override
    public boolean onLongClick(GLView v) {
        // Pages were given this listener in reload, so a long press that reaches a page itself
        // opens the widget picker.
        if (v instanceof ScreenFragment) {
            AppWidgetHelper.pickWidget((LauncherActivity) getContext());
            return true;
        }
        // No drag starts without a controller, while another drag is running, or for a view that
        // is not an ItemView.
        if (dragController == null || dragController.isDragging() || !(v instanceof ItemView)) {
            return false;
        }
        dragController.startDrag(v);
        return true;
    }

    @Override
    public int getContainerType() {
        return 1;
    }

    /** Home goes to the first page; an open folder (1) hides the pages until it closes (0). */
    @Override
    public boolean handleMessage(int pageId, int action, Message msg) {
        // Any other action returns false and is left to other handlers.
        switch (action) {
            case ActionCenter.ACTION_GO_HOME:
                snapToPage(0);
                return true;
            case 0:
            case 1:
                // The indicator is shown and hidden together with the pages.
                setVisible(action == 0);
                if (indicator != null) {
                    indicator.setVisible(action == 0);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDragStart(DragInfo dragInfo) {
    }

    @Override
    public void onDragEnd(DragInfo dragInfo) {
    }

    @Override
    public boolean onDragMove(DragInfo dragInfo, int x, int y) {
        // The point is compared with getLeft() and getTop(), so it is in the parent's coordinates,
        // the same ones onDrop uses.
        return isVisible() && contains(x, y);
    }

    /**
     * A dropped item goes to the cell under the point on the current page: to a free cell, or with
     * the item there into a folder (dropOnItem). An app from the drawer adds a shortcut in a free cell.
     */
    @Override
    public boolean onDrop(DragInfo dragInfo, int x, int y) {
        GLView v = dragInfo.dragObject.getView();
        if (!isVisible() || !contains(x, y) || !(v instanceof ItemView)) {
            return false;
        }
        ItemView.ItemInfo info = ((ItemView) v).getItemInfo();
        // The drop point becomes a cell of the current page, multiplying before dividing: with 5
        // columns on a 1080 px view starting at 0, x = 500 gives 500 * 5 / 1080 = 2.
        int cellX = (x - getLeft()) * ShortcutStore.COLUMNS / getWidth();
        int cellY = (y - getTop()) * ShortcutStore.getRows() / getHeight();
        ShortcutStore store = ShortcutStore.getInstance();
        GLView target = null;
        GLViewGroup page = (GLViewGroup) getChildAt(currentPage);
        // Children match on their top-left cell only, and the dragged view itself is skipped; if
        // several match, the last one wins.
        for (int i = 0; i < page.getChildCount(); i++) {
            GLView child = page.getChildAt(i);
            ScreenFragment.LayoutParams lp = (ScreenFragment.LayoutParams) child.getLayoutParams();
            if (child instanceof ItemView && child != v && lp.cellX == cellX && lp.cellY == cellY) {
                target = child;
            }
        }
        // A drawer app never goes into a folder: the drop fails unless the cell is free, and on
        // success it becomes a new shortcut filled from the app.
        if (FastSearchView.isDrawerItem(v)) {
            AppInfo app = AppDataManager.getInstance().getAppByItemId(info.getItemId());
            if (app == null || !store.isCellFree(currentPage, cellX, cellY, -1)) {
                return false;
            }
            ShortcutModel m = new ShortcutModel();
            DataManager.fill(m, app, LauncherProvider.CONTAINER_DESKTOP);
            m.setScreen(currentPage);
            m.setCell(cellX, cellY);
            store.add(m);
        } else if (target != null && !(v instanceof ScreenFolderView)) {
            dropOnItem(info, null, target, ((ItemView) target).getItemInfo(), info, true);
        } else if (target == null && store.isCellFree(currentPage, cellX, cellY, info.getItemId())) {
            store.moveIn(info.getItemId(), LauncherProvider.CONTAINER_DESKTOP, currentPage, cellX, cellY);
        } else {
            return false;
        }
        reload();
        // When the dragged view's info records the dock as its container, the dock is refreshed as
        // well, because it just lost an item.
        if (info.getContainerId() == LauncherProvider.CONTAINER_DOCK && ScreenManager.getInstance().getScreen(3) != null) {
            ((Dock) ScreenManager.getInstance().getScreen(3)).refresh();
        }
        return true;
    }

    private boolean contains(int x, int y) {
        // The right and bottom edges are exclusive.
        return x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each page is measured to exactly the workspace's size.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i starts at x = i * width, so scrollX = currentPage * width shows it.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
        }
        // The scroll is reset only when no swipe or snap is moving it, so a layout in the middle
        // of a gesture does not make the page jump.
        if (!paging && (snapAnimator == null || !snapAnimator.isRunning())) {
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an item is being dragged, touches go to the children and the drag, never to
        // paging.
        if (dragController != null && dragController.isDragging()) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A touch during a snap stops the animation and takes over at once as a swipe.
                paging = snapAnimator != null && snapAnimator.isRunning();
                if (paging) {
                    snapAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Paging starts once horizontal travel passes the slop and also exceeds vertical
                // travel; lastX restarts here, so the scroll does not jump by the slop.
                if (!paging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    paging = true;
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // When paging, the tracker is kept, because onTouchEvent still needs it for the
                // release velocity.
                if (!paging) {
                    recycleVelocity();
                }
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        return paging;
    }

    /** Follows the finger; on release a fling or a move over a third of the width changes the page. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Claiming DOWN keeps the gesture coming here when no child has taken it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here the slop alone starts paging, without the horizontal-over-vertical test
                // used when intercepting.
                if (!paging && Math.abs(ev.getX() - downX) > touchSlop) {
                    paging = true;
                }
                if (paging) {
                    // The scroll moves opposite to the finger and is clamped between the first and
                    // last page: a finger moving left 30 px raises scrollX by 30.
                    int max = Math.max(0, (getChildCount() - 1) * getWidth());
                    int x = Math.max(0, Math.min(max, getScrollX() + (int) (lastX - ev.getX())));
                    scrollTo(x, 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (paging) {
                    // Units of 1000 give pixels per second, the same units as flingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    float moved = ev.getX() - downX;
                    int page = currentPage;
                    // A negative velocity or travel is a swipe to the left and moves to the next
                    // page; without a fling, a 1080 px view needs more than 360 px of travel.
                    // snapToPage clamps the result to the existing pages.
                    if (velocity < -flingVelocity || moved < -getWidth() / 3f) {
                        page++;
                    } else if (velocity > flingVelocity || moved > getWidth() / 3f) {
                        page--;
                    }
                    // paging is cleared before the snap starts, so onLayout then waits only for
                    // the animator.
                    paging = false;
                    snapToPage(page);
                }
                recycleVelocity();
                return true;
        }
        // Other actions, such as extra pointers, are consumed too.
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Scrolls to the page with a short animation; the indicator follows at once. */
    public void snapToPage(int page) {
        // The target is clamped to the existing pages; with no children, the clamp gives 0.
        page = Math.max(0, Math.min(getChildCount() - 1, page));
        // currentPage and the indicator change before the animation runs.
        setCurrentPage(page);
        // A running snap is cancelled so that two animators never drive the scroll at once; the
        // new snap starts from wherever the old one stopped.
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        final int start = getScrollX();
        snapAnimator = ValueAnimator.ofFloat(0f, 1f);
        snapAnimator.setDuration(SNAP_DURATION);
        snapAnimator.setInterpolator(new DecelerateInterpolator());
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The target follows the width, which a layout may change meanwhile.
                float f = (Float) animation.getAnimatedValue();
                // From start 500 toward page 1 at a width of 1080, f = 0.5 gives 500 + (1080 -
                // 500) * 0.5 = 790.
                scrollTo(start + (int) ((currentPage * getWidth() - start) * f), 0);
            }
        });
        snapAnimator.start();
    }

    private void setCurrentPage(int page) {
        // Negative pages become 0; no upper bound is applied here.
        currentPage = Math.max(0, page);
        if (indicator != null) {
            indicator.setCurrent(currentPage);
        }
    }
}
