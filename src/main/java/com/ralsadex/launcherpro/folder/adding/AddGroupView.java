/*
 * Builds one lettered section of the folder-adding list. It has a key column that carries the
 * section title, a header key that can also show a count, and an AddItemGroupView grid of app
 * items between them. AppListView creates each section and gives it a GroupLayoutParams before
 * measuring and laying it out. onMeasure reads that params object, so a section must have it
 * before its first measure. The static HabitChangeBar.leftMode flag decides which side the key
 * column sits on in onLayout.
 */
package com.ralsadex.launcherpro.folder.adding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.appdrawer.fastsearch.HabitChangeBar;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchGroupView;

public class AddGroupView extends SearchGroupView {

    public AddGroupView(Context context) {
        super(context);
    }

    /**
     * Builds the children through initChildViewsWithStyle, so the search and left keys receive the
     * given style's colours.
     */
    public AddGroupView(Context context, GroupStyle style) {
        super(context);
        initChildViewsWithStyle(style);
    }

    public AddGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void initChildViews() {
        // keyWidth is a static field that AppListView also reads for touch tests, so setting it
        // here sets it for every section.
        keyWidth = getResources().getDimensionPixelSize(R.dimen.folder_search_app_key_width);

        itemGroup = new AddItemGroupView(getContext());
        addView(itemGroup);
        searchKey = new FolderSearchKeyView(getContext());
        addView(searchKey);
        leftKey = new FolderLeftKeyView(getContext());
        addView(leftKey);
    }
    
    @Override
    protected void initChildViewsWithStyle(GroupStyle style) {
        keyWidth = getResources().getDimensionPixelSize(R.dimen.folder_search_app_key_width);

        itemGroup = new AddItemGroupView(getContext());
        addView(itemGroup);
        searchKey = new FolderSearchKeyView(getContext(), style);
        addView(searchKey);
        leftKey = new FolderLeftKeyView(getContext(), style);
        addView(leftKey);
    }

    @Override
    public void setTitle(String text) {
        searchKey.setTitle(text);
        leftKey.setTitle(text);
    }
    
    /**
     * The search key receives only the title; the count is shown by the left key alone.
     */
    public void setTitleAndCount(String text, int count) {
        searchKey.setTitle(text);
        leftKey.setTitleAndCount(text, count);
    }

    public GLView addItem(FolderAddItemView.ItemData data, OnClickListener listener) {
        return ((AddItemGroupView) itemGroup).addItem(data, listener);
    }

    @Override
    public void onLayout(boolean change, int left, int top, int right, int bottom) {
        // In left mode the header key sits at the top right and the key column runs down the left
        // side. Otherwise the header key sits at the left, starting infoMarginLeft down, and the
        // key column runs down the right. In both modes the grid spans keyWidth to w - keyWidth.
        int w = right - left;
        int h = bottom - top;
        int infoMarginLeft = getResources().getDimensionPixelSize(
                R.dimen.folder_adding_app_list_left_key_margin_left);
        if (HabitChangeBar.leftMode) {
            leftKey.layout(w - keyWidth, 0, w, keyWidth);
            searchKey.layout(0, 0, keyWidth, h);
            itemGroup.layout(keyWidth, 0, w - keyWidth, h);
        } else {
            leftKey.layout(0, infoMarginLeft, keyWidth, keyWidth);
            searchKey.layout(w - keyWidth, 0, w, h);
            itemGroup.layout(keyWidth, 0, w - keyWidth, h);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int width = View.MeasureSpec.getSize(widthSpec);
        final int height = View.MeasureSpec.getSize(heightSpec);

        setMeasuredDimension(width, height);

        // The key column gets exactly keyWidth by the full height. Its touch bounds come from the
        // GroupLayoutParams that AppListView fills in its own onMeasure; any other params type
        // throws ClassCastException here.
        searchKey.measure(View.MeasureSpec.makeMeasureSpec(keyWidth, View.MeasureSpec.EXACTLY), heightSpec);
        searchKey.setBounds(((AppListView.GroupLayoutParams) getLayoutParams()).bounds);
        leftKey.measure(View.MeasureSpec.makeMeasureSpec(width - keyWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(keyWidth, View.MeasureSpec.EXACTLY));
        // The grid width leaves room for a key column on both sides: a width of 720 with keyWidth
        // 60 gives the grid 600.
        itemGroup.measure(View.MeasureSpec.makeMeasureSpec(width - keyWidth * 2, View.MeasureSpec.EXACTLY),
                heightSpec);
    }
}
