package com.ralsadex.launcherpro.appdrawer.fastsearch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;

import com.graphics.engine.view.GLView;
import com.graphics.engine.view.GLViewGroup;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.common.appdata.AppDataManager;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.manager.ActionCenter;
import com.ralsadex.launcherpro.common.manager.AnalyticsManager;
import com.ralsadex.launcherpro.common.manager.FolderCallback;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.model.app.AppInfo;
import com.ralsadex.launcherpro.toast.ToastManager;

/**
 * The app drawer (container 2): every installed app in a scrolling grid over the home screen.
 * ActionCenter opens it with ACTION_OPEN_APP_DRAWER and Home closes it with ACTION_GO_HOME;
 * while open it is an overlay, so Back closes it. Tapping an app starts it.
 */
public class FastSearchView extends GLViewGroup implements FolderCallback, GLView.OnClickListener {
    private static final int BACKGROUND = 0xE0101418;

    private ScrollerGroupView list;
    private ItemGroupView grid;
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
        list = new ScrollerGroupView(getContext());
        grid = new ItemGroupView(getContext());
        list.addView(grid);
        addView(list);
        AnalyticsManager.getInstance().register(this);
    }

    public void setDragController(DragController controller) {
        dragController = controller;
    }

    /** Rebuilds the grid from the installed apps. */
    public void refresh() {
        grid.removeAllViews();
        for (AppInfo app : AppDataManager.getInstance().getAllItems()) {
            ItemView.ItemInfo info = new ItemView.ItemInfo();
            info.setItemId(app.getShortcutInfo().getId());
            info.setTitle(app.getTitle());
            info.setIcon(app.getIcon());
            info.setIntent(app.getIntent());
            info.setComponentName(app.getComponentName());
            info.setPackageName(app.getPackageName());
            ItemView item = new ItemView(getContext());
            item.bindItem(info);
            item.setOnClickListener(this);
            grid.addView(item);
        }
        refreshLayout();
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

    @Override
    public void onClick(GLView v) {
        Intent intent = ((ItemView) v).getItemInfo().getIntent();
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastManager.getInstance().show(getContext(), getResources().getString(R.string.app_not_install));
        }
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
