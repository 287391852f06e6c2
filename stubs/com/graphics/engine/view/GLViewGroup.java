// Stand-in for the GL view engine, built on Android views: a GL view group is a GL view holding GL views.
package com.graphics.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GLViewGroup extends GLView {
    public GLViewGroup(Context context) {
        super(context);
    }

    public GLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public GLView getChildAt(int index) {
        return (GLView) super.getChildAt(index);
    }

    public void addView(GLView child) {
        super.addView(child);
    }

    /** Every addView ends here; an Android view is hosted in a GL view, so all children are GL views. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(child instanceof GLView)) {
            GLView host = new AndroidViewHost(getContext());
            host.addView(child, new FrameLayout.LayoutParams(params.width, params.height));
            child = host;
        }
        super.addView(child, index, params);
    }

    @Override
    public void removeView(View view) {
        if (view.getParent() instanceof AndroidViewHost && ((View) view.getParent()).getParent() == this) {
            view = (View) view.getParent();
        }
        super.removeView(view);
    }

    private static class AndroidViewHost extends GLView {
        AndroidViewHost(Context context) {
            super(context);
        }
    }
}
