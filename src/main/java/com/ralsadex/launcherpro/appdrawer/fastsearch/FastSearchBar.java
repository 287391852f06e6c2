package com.ralsadex.launcherpro.appdrawer.fastsearch;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search bar heading a fast-search list; it takes no part in guide scrolling.
 */
public class FastSearchBar extends SearchGroupView {
    public FastSearchBar(Context context) {
        super(context);
    }

    public FastSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isScrollable() {
        return false;
    }
}
