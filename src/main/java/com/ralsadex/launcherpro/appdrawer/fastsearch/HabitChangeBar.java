package com.ralsadex.launcherpro.appdrawer.fastsearch;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bar that switches the hand mode of a fast-search list; it takes no part in guide scrolling.
 */
public class HabitChangeBar extends SearchGroupView {
    /** Hand mode: true puts the search keys on the left. */
    public static boolean leftMode = false;

    public HabitChangeBar(Context context) {
        super(context);
    }

    public HabitChangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isScrollable() {
        return false;
    }
}
