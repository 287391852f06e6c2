package com.ralsadex.launcherpro.folder.adding;

import android.content.Context;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.R;

/**
 * The first group of the folder-adding list: the folder's current items. Its keys show a mark
 * instead of the group key, and its header the number of items selected.
 */
public class HasAddGroupView extends AddGroupView {

    public HasAddGroupView(Context context, GroupStyle style) {
        super(context, style);
    }

    /** Each item added is selected, so the count follows the items. */
    @Override
    public GLView addItem(FolderAddItemView.ItemData data, OnClickListener listener) {
        GLView item = super.addItem(data, listener);
        setTitleAndCount(AppListView.HAS_ADD_KEY, getItemCount());
        return item;
    }

    @Override
    public void setTitleAndCount(String text, int count) {
        super.setTitleAndCount(getResources().getString(R.string.adding_has_add_title), count);
    }
}
