package com.ralsadex.launcherpro.folder.adding;

import android.content.Context;

import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchGroupView;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchKeyView;

/**
 * The letter of a group in the folder-adding list, shown on the group's slice of the guide column.
 */
public class FolderSearchKeyView extends SearchKeyView {

    public FolderSearchKeyView(Context context) {
        this(context, new SearchGroupView.GroupStyle());
    }

    public FolderSearchKeyView(Context context, SearchGroupView.GroupStyle style) {
        super(context, style);
        paint.setTextSize(getResources().getDimension(R.dimen.folder_adding_search_key_text_size));
    }
}
