// Stand-in for the GL view engine, built on Android views: the GL activity shows GL views in a GLContentView.
package com.graphics.engine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.graphics.engine.view.GLContentView;
import com.graphics.engine.view.GLView;

public class GLActivity extends Activity {
    private GLContentView mSurfaceView;
    private GLView mContentGlView;

    /** The two flags are GL surface options; views drawn by Android need none. */
    protected void onCreate(Bundle savedInstanceState, boolean surfaceOption1, boolean surfaceOption2) {
        super.onCreate(savedInstanceState);
    }

    /** The view (already in the window) that holds the GL views. */
    public void setSurfaceView(GLContentView view, boolean surfaceOption) {
        mSurfaceView = view;
    }

    /** Shows view as the GL content, in place of an earlier one. */
    public void setContentGlView(GLView view) {
        if (mContentGlView != null) {
            mSurfaceView.removeView(mContentGlView);
        }
        mContentGlView = view;
        mSurfaceView.addView(view, 0, newParams());
    }

    /** Adds view over the GL content. */
    public void addContentGlView(GLView view) {
        mSurfaceView.addView(view, newParams());
    }

    public GLView findGLViewById(int id) {
        View view = mSurfaceView.findViewById(id);
        return view instanceof GLView ? (GLView) view : null;
    }

    private static FrameLayout.LayoutParams newParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
