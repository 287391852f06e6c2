/*
 * Hosts the folder's app picker: a guide bar on the right edge drawn together with the scrolling
 * AppListView. Both children are built once inflation finishes, and setItems fills the list. The
 * guide's open, close and scroll callbacks go to the list, which updates key offsets, resets its
 * sections or scrolls to the touched section. getSelectedItems exposes the list's live selection.
 */
package com.ralsadex.launcherpro.folder.adding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.graphics.engine.graphics.GLCanvas;
import com.graphics.engine.view.GLViewGroup;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchGroupView;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchGuideView;
import com.ralsadex.launcherpro.folder.FolderItemView;

import java.util.List;

public class FolderAddListView extends GLViewGroup implements SearchGuideView.GuideListener {

    private FolderSearchGuideView guideView;
    private AppListView appList;

    public FolderAddListView(Context context) {
        super(context);
    }

    public FolderAddListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderAddListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChildren();
    }

    /**
     * The guide is added before the list, and this view is its listener.
     */
    private void initChildren() {
        guideView = new FolderSearchGuideView(mContext);
        guideView.setGuideListener(this);
        addView(guideView);
        appList = new AppListView(mContext);
        addView(appList);
        setClipChildren(true);
    }

    /**
     * show the folder's items and the other apps
     * 
     * @param added
     *            items already in the folder
     */
    public void setItems(List<FolderItemView.FolderItemInfo> added) {
        appList.setItems(added);
        appList.updateKeyOffsets();
    }

    @Override
    protected void onLayout(boolean change, int left, int top, int right, int bottom) {
        int width = right - left;
        if (appList != null) {
            // The list fills the padded area. The guide is a key-width strip at the right edge,
            // full height, laid out without regard to padding.
            appList.layout(getPaddingLeft(), getPaddingTop(), right - left
                    - getPaddingRight(), bottom - top - getPaddingBottom());
        }
        if (guideView != null) {
            guideView.layout(width - getResources().getDimensionPixelSize(R.dimen.folder_search_app_key_width), 0, width, bottom
                    - top);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int width = View.MeasureSpec.getSize(widthSpec);
        final int height = View.MeasureSpec.getSize(heightSpec);

        setMeasuredDimension(width, height);

        // The guide is measured first because the list then takes the guide's bounds for its
        // section slices.
        if (guideView != null) {
            guideView
                    .measure(getResources().getDimensionPixelSize(R.dimen.folder_search_app_key_width), height);
        }
        if (appList != null) {
            appList.setBounds(guideView.getBounds());
            appList.measure(width - getPaddingLeft() - getPaddingRight(), height
                    - getPaddingTop() - getPaddingBottom());
        }
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // The list is drawn twice, first with drawKeys off and then with it on, and the flag is
        // left true afterwards. drawKeys is static, so every SearchGroupView shares it.
        if (guideView != null) {
            this.drawChild(canvas, guideView, getDrawingTime());
        }
        SearchGroupView.drawKeys = false;
        if (appList != null) {
            this.drawChild(canvas, appList, getDrawingTime());
        }
        SearchGroupView.drawKeys = true;
        if (appList != null) {
            this.drawChild(canvas, appList, getDrawingTime());
        }
    }
    
    @Override
    public void onGuideOpen() {
        // Opening the guide recomputes key offsets; closing it resets every section's layout.
        appList.updateKeyOffsets();
    }

    @Override
    public void onGuideClose() {
        appList.resetGroups();
    }

    @Override
    public void onGuideScroll(int newPos, int rawY) {
        // The guide's position and raw Y are passed on as the x and y tested against each
        // section's bounds slice.
        appList.scrollToGroupAt(newPos, rawY);
    }
    
    /**
     * Returns the list's own selection list, not a copy, so it reflects later clicks.
     */
    public List<FolderAddItemView.ItemData> getSelectedItems() {
        return appList.getSelectedItems();
    }
}
