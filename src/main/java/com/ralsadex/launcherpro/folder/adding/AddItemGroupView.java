/*
 * Adds app items to a section grid: each item is inflated from the folder_add_item_view layout,
 * bound to its ItemData, given item layout params and appended as a child.
 */
package com.ralsadex.launcherpro.folder.adding;

import android.content.Context;
import android.util.AttributeSet;

import com.graphics.engine.view.GLLayoutInflater;
import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.appdrawer.fastsearch.ItemGroupView;

public class AddItemGroupView extends ItemGroupView { 
    
    public AddItemGroupView(Context context) {
        super(context);
    }

    public AddItemGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddItemGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GLView addItem(FolderAddItemView.ItemData data, OnClickListener listener) {
        FolderAddItemView item = (FolderAddItemView) GLLayoutInflater.from(getContext()).inflate(
                R.layout.folder_add_item_view, null);
        item.bindItem(data);
        item.setLayoutParams(new ItemLayoutParams());
        // The check mark is set from data.checked at creation, so an item already in the folder
        // shows as ticked from the start.
        if (data.checked) {
            item.setChecked(true);
        } else {
            item.setChecked(false);
        }
        // Items whose clickable is false get no listener and cannot be toggled.
        if (data.clickable) {
            item.setOnClickListener(listener);
        }
        addView(item);
        return item;
    }
}
