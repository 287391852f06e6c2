package com.ralsadex.launcherpro.appdrawer.fastsearch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;

import com.graphics.engine.view.GLView;
import com.graphics.engine.view.GLViewGroup;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.common.appdata.AppDataManager;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.manager.ActionCenter;
import com.ralsadex.launcherpro.common.manager.AnalyticsManager;
import com.ralsadex.launcherpro.common.manager.FolderCallback;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.folder.FolderItemView;
import com.ralsadex.launcherpro.folder.adding.AppListView;
import com.ralsadex.launcherpro.folder.adding.FolderAddItemView;
import com.ralsadex.launcherpro.model.app.AppInfo;
import com.ralsadex.launcherpro.toast.ToastManager;

import java.util.ArrayList;

/**
 * The app drawer (container 2): every installed app in letter groups (AppListView) under the
 * HabitChangeBar, with the letter guide column over the keys. ActionCenter opens it with
 * ACTION_OPEN_APP_DRAWER and Home closes it with ACTION_GO_HOME; while open it is an overlay, so
 * Back closes it. Tapping an app starts it; a long press drags it onto the home screen.
 */
public class FastSearchView extends GLViewGroup implements FolderCallback, GLView.OnClickListener,
        GLView.OnLongClickListener, SearchGuideView.GuideListener {
    private static final int BACKGROUND = 0xFFB0BEC5; // as the folder-adding panel: its key titles are black

    private AppListView list;
    private HabitChangeBar habitBar;
    private SearchGuideView guide;
    private final Rect guideBounds = new Rect();
    private DragController dragController;

    public FastSearchView(Context context) {
        super(context);
    }

    public FastSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Hidden, but still laid out, so LauncherState counts it as ready.
        setVisibility(INVISIBLE);
        setBackgroundColor(BACKGROUND);
        guide = new SearchGuideView(getContext());
        guide.setGuideListener(this);
        addView(guide, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        refresh();
        AnalyticsManager.getInstance().register(this);
    }

    public void setDragController(DragController controller) {
        dragController = controller;
    }

    /** Whether the view is an app of the drawer (dropped on the home screen, it adds a shortcut). */
    public static boolean isDrawerItem(GLView v) {
        return v instanceof FolderAddItemView;
    }

    /** Rebuilds the groups from the installed apps. */
    public void refresh() {
        if (list != null) {
            removeView(list);
            dragController.removeDragTarget(list);
        }
        list = new AppListView(getContext());
        list.setBounds(guideBounds);
        habitBar = new HabitChangeBar(getContext());
        habitBar.initChildViews();
        habitBar.setTitle("\u21c6");
        habitBar.setLayoutParams(new AppListView.GroupLayoutParams());
        habitBar.setOnClickListener(this);
        list.addView(habitBar);
        list.setItems(new ArrayList<FolderItemView.FolderItemInfo>());
        for (int i = 0; i < list.getChildCount(); i++) {
            ItemGroupView items = ((SearchGroupView) list.getChildAt(i)).itemGroup;
            for (int j = 0; j < items.getChildCount(); j++) {
                items.getChildAt(j).setOnClickListener(this);
                items.getChildAt(j).setOnLongClickListener(this);
            }
        }
        addView(list);
        refreshLayout();
    }

    /** The guide column sits over the keys, on the side of the hand mode. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        LayoutParams lp = (LayoutParams) guide.getLayoutParams();
        lp.width = SearchGroupView.keyWidth;
        lp.gravity = HabitChangeBar.leftMode ? Gravity.LEFT : Gravity.RIGHT;
        guideBounds.set(0, 0, lp.width, MeasureSpec.getSize(heightSpec));
        super.onMeasure(widthSpec, heightSpec);
    }

    public void refreshLayout() {
        requestLayout();
        invalidate();
    }

    /** Back to the opening state: the list at its top. */
    public void restoreState() {
        list.scroller.stop();
        list.scroller.setScroll(0);
    }

    private void open() {
        refresh();
        restoreState();
        setVisibility(VISIBLE);
        ActionCenter.getInstance().register(this);
    }

    private void close() {
        setVisibility(INVISIBLE);
        ActionCenter.getInstance().unregister(this);
    }

    /** The bar switches the hand mode; an app starts. */
    @Override
    public void onClick(GLView v) {
        if (v == habitBar) {
            list.switchMode(!HabitChangeBar.leftMode);
            return;
        }
        AppInfo app = AppDataManager.getInstance().getAppByItemId(((ItemView) v).getItemInfo().getItemId());
        try {
            getContext().startActivity(app.getIntent());
        } catch (ActivityNotFoundException e) {
            ToastManager.getInstance().show(getContext(), getResources().getString(R.string.app_not_install));
        }
    }

    /** The drawer gives way to the home screen, where the app is dropped; the list hears the drop. */
    @Override
    public boolean onLongClick(GLView v) {
        dragController.addDragTarget(list);
        dragController.startDrag(v);
        close();
        return true;
    }

    @Override
    public void onGuideOpen() {
        list.updateKeyOffsets();
    }

    @Override
    public void onGuideScroll(int newPos, int rawY) {
        list.scrollToGroupAt(newPos, rawY);
    }

    @Override
    public void onGuideClose() {
        list.resetGroups();
    }

    @Override
    public int getContainerType() {
        return 2;
    }

    @Override
    public boolean handleMessage(int pageId, int action, Message msg) {
        switch (action) {
            case ActionCenter.ACTION_OPEN_APP_DRAWER:
                open();
                return true;
            case ActionCenter.ACTION_GO_HOME:
                close();
                return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

    @Override
    public boolean dismiss() {
        close();
        return true;
    }

    @Override
    public boolean acceptsDrop() {
        return false;
    }

    @Override
    public boolean acceptsDragEnter() {
        return false;
    }

    @Override
    public boolean isDropEnabled() {
        return false;
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        AnalyticsManager.getInstance().unregister(this);
        ActionCenter.getInstance().unregister(this);
    }
}
