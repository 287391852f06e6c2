package com.ralsadex.launcherpro.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The activity's top container: it holds the GL content view behind the wrapper of Android views.
 */
public class LauncherTopContainer extends FrameLayout {
    public LauncherTopContainer(Context context) {
        super(context);
    }

    public LauncherTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
