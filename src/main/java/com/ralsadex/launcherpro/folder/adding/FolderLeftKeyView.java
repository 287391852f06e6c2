package com.ralsadex.launcherpro.folder.adding;

import android.content.Context;

import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchGroupView;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchKeyView;

/**
 * The header square of a group in the folder-adding list: its title, and for the group of the
 * folder's items the number selected.
 */
public class FolderLeftKeyView extends SearchKeyView {

    public FolderLeftKeyView(Context context) {
        this(context, new SearchGroupView.GroupStyle());
    }

    public FolderLeftKeyView(Context context, SearchGroupView.GroupStyle style) {
        super(context, style);
        paint.setTextSize(getResources().getDimension(R.dimen.folder_adding_left_key_text_size));
    }
}
