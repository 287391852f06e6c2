package com.ralsadex.tw.core.base;

import android.content.Context;
import android.content.res.Resources;

/**
 * Heights of the system bars, read once: the top inset is the status bar, the bottom inset the
 * navigation bar. A bar the platform does not define counts as 0.
 */
public class ScreenInfo {

    private final int mTopInset;
    private final int mBottomInset;

    public ScreenInfo(Context context) {
        Resources res = context.getResources();
        mTopInset = getSystemDimension(res, "status_bar_height");
        mBottomInset = getSystemDimension(res, "navigation_bar_height");
    }

    private static int getSystemDimension(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public int getTopInset() {
        return mTopInset;
    }

    public int getBottomInset() {
        return mBottomInset;
    }
}
