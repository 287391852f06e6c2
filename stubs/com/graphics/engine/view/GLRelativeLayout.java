// Stand-in for the GL view engine, built on Android views: children are placed FrameLayout-style (gravity, margins).
package com.graphics.engine.view;

import android.content.Context;
import android.util.AttributeSet;

public class GLRelativeLayout extends GLViewGroup {
    public GLRelativeLayout(Context context) {
        super(context);
    }

    public GLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
