package com.ralsadex.launcherpro.folder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.graphics.engine.view.GLLayoutInflater;
import com.graphics.engine.view.GLView;
import com.graphics.engine.view.GLViewGroup;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.drag.DragListener;
import com.ralsadex.launcherpro.common.drag.DropTarget;
import com.ralsadex.launcherpro.indicator.IndicatorView;
import com.ralsadex.launcherpro.toast.ToastManager;
import com.ralsadex.launcherpro.workspace.view.ScreenFolderView;

import java.util.List;

/**
 * The grid of an open folder: its items, then the add cell, in pages of COLUMNS x ROWS that a
 * horizontal swipe turns; the indicator shows the pages. Tapping an item starts it.
 */
public class FolderLayout extends GLViewGroup implements GLView.OnClickListener, DropTarget, DragListener {
    public static final int COLUMNS = 3;
    public static final int ROWS = 3;
    private static final int PER_PAGE = COLUMNS * ROWS;

    private ScreenFolderView.FolderInfo folderInfo;
    private IndicatorView indicator;
    private DragController dragController;
    private final int defaultCellHeight;
    private int cellHeight;
    private final int touchSlop;
    private int currentPage;
    private float downX;
    private boolean swiping;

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
        updateIndicator();
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /** Shows the folder's items and the add cell, from the first page. */
    public void setFolderInfo(ScreenFolderView.FolderInfo info) {
        clearItems();
        folderInfo = info;
        GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
        List<FolderItemView.FolderItemInfo> items = info.getItems();
        for (FolderItemView.FolderItemInfo item : items) {
            FolderItemView view = (FolderItemView) inflater.inflate(R.layout.folder_item_view, null);
            view.bindItem(item);
            view.setOnClickListener(this);
            addView(view);
        }
        FolderItemAddView add = (FolderItemAddView) inflater.inflate(R.layout.folder_item_add_view, null);
        add.bindItem(new FolderItemAddView.AddItemInfo(items.size()));
        addView(add);
        updateIndicator();
    }

    public void clearItems() {
        removeAllViews();
        folderInfo = null;
        currentPage = 0;
        scrollTo(0, 0);
        updateIndicator();
    }

    private int getPageCount() {
        return Math.max(1, (getChildCount() + PER_PAGE - 1) / PER_PAGE);
    }

    private void updateIndicator() {
        if (indicator != null) {
            indicator.setCount(getPageCount());
            indicator.setCurrent(currentPage);
            indicator.setVisible(getPageCount() > 1);
        }
    }

    @Override
    public void onClick(GLView v) {
        if (v instanceof FolderItemAddView) {
            return; // the adding list opens from here in the folder-adding job
        }
        Intent intent = ((FolderItemView) v).getItemInfo().getIntent();
        if (intent != null) {
            try {
                getContext().startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                ToastManager.getInstance().show(getContext(), getResources().getString(R.string.app_not_install));
            }
        }
    }

    /** A fixed height is split into ROWS; else the grid is as high as the rows the first page uses. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            cellHeight = (height - getPaddingTop() - getPaddingBottom()) / ROWS;
        } else {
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
            int left = page * width + getPaddingLeft() + (cell % COLUMNS) * cellWidth;
            int top = getPaddingTop() + (cell / COLUMNS) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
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
                swiping = getPageCount() > 1 && Math.abs(ev.getX() - downX) > touchSlop;
                break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int dx = (int) (ev.getX() - downX);
        int width = getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = currentPage * width - dx;
                scrollTo(Math.max(0, Math.min(x, (getPageCount() - 1) * width)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(dx) > width / 4) {
                    currentPage = Math.max(0, Math.min(getPageCount() - 1, currentPage + (dx < 0 ? 1 : -1)));
                }
                scrollTo(currentPage * width, 0);
                swiping = false;
                updateIndicator();
                break;
        }
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDrop(GLView source, DragListener.DragInfo dragInfo, boolean fromAllApp, boolean deleteTarget) {
        // Reordering inside the folder and dropping out of it belong to the folder drag job.
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onDragStart(DragListener.DragInfo dragInfo) {
    }

    @Override
    public void onDragEnd(DragListener.DragInfo dragInfo) {
        requestLayout();
    }
}
