// Stand-in for the GL view engine, built on Android views: a GL view is an Android FrameLayout.
package com.graphics.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.graphics.engine.graphics.GLCanvas;

public class GLView extends FrameLayout {
    private static Context sApplicationContext;

    protected Context mContext;

    public GLView(Context context) {
        super(context);
        init(context);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        Context app = context.getApplicationContext();
        sApplicationContext = app != null ? app : context;
    }

    /** The application context, remembered from the GL views created. */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /** The parent when it is a GL view, else null. */
    public GLView getGLParent() {
        ViewParent parent = getParent();
        return parent instanceof GLView ? (GLView) parent : null;
    }

    /** Releases the view; GL children are cleaned up too. */
    public void cleanup() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = super.getChildAt(i);
            if (child instanceof GLView) {
                ((GLView) child).cleanup();
            }
        }
    }

    /** Whether the view's own pixels overlap, so alpha needs an offscreen layer. */
    public void setHasPixelOverlayed(boolean overlayed) {
        forceHasOverlappingRendering(overlayed);
    }

    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        dispatchDraw(new GLCanvas(canvas));
    }

    /** Draws the children; GL subclasses override this one. */
    protected void dispatchDraw(GLCanvas canvas) {
        super.dispatchDraw(canvas.getCanvas());
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child instanceof GLView) {
            return drawChild(new GLCanvas(canvas), (GLView) child, drawingTime);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    protected boolean drawChild(GLCanvas canvas, GLView child, long drawingTime) {
        return super.drawChild(canvas.getCanvas(), child, drawingTime);
    }

    public interface OnClickListener extends View.OnClickListener {
        void onClick(GLView v);

        @Override
        default void onClick(View v) {
            onClick((GLView) v);
        }
    }

    public interface OnLongClickListener extends View.OnLongClickListener {
        boolean onLongClick(GLView v);

        @Override
        default boolean onLongClick(View v) {
            return onLongClick((GLView) v);
        }
    }

    public interface OnFocusChangeListener extends View.OnFocusChangeListener {
        void onFocusChange(GLView v, boolean hasFocus);

        @Override
        default void onFocusChange(View v, boolean hasFocus) {
            onFocusChange((GLView) v, hasFocus);
        }
    }
}
