/*
 * Covers the home screen with the inflated guide layout. Tapping the start control detaches this
 * view from its parent and calls LauncherActivity.onGuideFinished.
 */
package com.ralsadex.launcherpro.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.graphics.engine.view.GLView;
import com.graphics.engine.view.GLViewGroup;
import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.R;

/**
 * The first-start guide (activity_guide) covering the home screen; its "Start" control removes it
 * and tells the activity the guide is finished.
 */
public class GuideView extends GLViewGroup implements GLView.OnClickListener {
    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The start control exists only once inflation has finished, so the listener is attached
        // here rather than in a constructor.
        findViewById(R.id.guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(GLView v) {
        // If the view is already detached, removal is skipped, but the activity is still notified.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        ((LauncherActivity) getContext()).onGuideFinished();
    }
}
