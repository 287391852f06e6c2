/*
 * Scrolls its content vertically in response to touch drags and flings. onInterceptTouchEvent
 * takes the gesture once the finger passes the touch slop, or at once if a fling is running.
 * onTouchEvent then moves the scroll by each finger delta and starts a fling on release. Every
 * scroll change goes through ListScroller.setScroll, which clamps it to the range set in onLayout,
 * applies scrollTo and calls updateScroll. A running fling is advanced by one step per frame in
 * dispatchDraw.
 */
package com.ralsadex.launcherpro.appdrawer.fastsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.graphics.engine.graphics.GLCanvas;
import com.graphics.engine.view.GLView;
import com.graphics.engine.view.GLViewGroup;

/**
 * A vertically scrolling container. By default it stacks its children one under the other;
 * subclasses may place them themselves and give the scroller the range. Every change of the
 * scroll is reported to updateScroll.
 */
public class ScrollerGroupView extends GLViewGroup {
    /**
     * Protected so subclasses and their owners can stop it or reset its position, as
     * FastSearchView does.
     */
    protected ListScroller scroller;
    /**
     * Obtained on the first touch event of a gesture and recycled at up or cancel.
     */
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * downY anchors the slop test, lastY is the reference for the per-move delta, and dragging is
     * shared by interception and touch handling.
     */
    private float downY;
    private float lastY;
    private boolean dragging;

    public ScrollerGroupView(Context context) {
        super(context);
        init(context);
    }

    public ScrollerGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollerGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new ListScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        // children (such as group keys) may draw outside their own bounds
        setClipChildren(false);
    }

    /** Keeps whatever layout params a subclass gives its children. */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p != null;
    }

    /** Called whenever the scroll changes. */
    public void updateScroll(int scrollX, int scrollY) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // a touch during a fling stops it and takes the gesture
                dragging = !scroller.isFinished();
                scroller.stop();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY is reset when dragging begins, so the distance used to cross the slop is
                // not applied as a jump in scroll.
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                scroller.stop();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    lastY = y;
                }
                if (dragging) {
                    // A finger moving up increases the scroll: lastY 300 and y 290 add 10. The
                    // cast drops fractional pixels.
                    scroller.setScroll(scroller.getScroll() + (int) (lastY - y));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Units of 1000 give pixels per second, capped at the platform maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // Negated because a finger moving up has a negative velocity, while the
                        // scroll should keep increasing.
                        scroller.fling(-velocity);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Cleared so the next gesture obtains a fresh tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Always consumes the event, even when the movement never passed the slop.
        return true;
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // Steps the fling before the children draw, so they draw at the new scroll.
        scroller.beginDraw();
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        // The height is taken from the spec whatever its mode; children get their full width and
        // an unspecified height.
        setMeasuredDimension(width, View.MeasureSpec.getSize(heightSpec));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            GLView child = getChildAt(i);
            // GONE children take no space in the stack.
            if (child.getVisibility() != View.GONE) {
                child.layout(0, top, r - l, top + child.getMeasuredHeight());
                top += child.getMeasuredHeight();
            }
        }
        // 2000 pixels of content in an 800-pixel view give a maximum scroll of 1200; content
        // shorter than the view gives 0.
        scroller.setRange(r - l, b - t, 0, top);
        // Reports the current scroll after every layout, so subclasses reposition against the new
        // child bounds.
        updateScroll(getScrollX(), getScrollY());
    }

    /** Holds the scroll of the view within its range and runs flings. */
    public class ListScroller {
        private final OverScroller fling;
        private int minScroll;
        private int maxScroll;

        ListScroller(Context context) {
            fling = new OverScroller(context);
        }

        /** The view's size and the top and bottom of the content it scrolls over. */
        public void setRange(int width, int height, int contentTop, int contentBottom) {
            minScroll = contentTop;
            // Re-applying the current scroll clamps it into the new range: 1500 becomes 1200 when
            // the maximum drops to 1200.
            maxScroll = Math.max(contentTop, contentBottom - height);
            setScroll(getScrollY());
        }

        public int getMaxScroll() {
            return maxScroll;
        }

        public int getScroll() {
            return getScrollY();
        }

        public void setScroll(int y) {
            // An unchanged value after clamping triggers neither scrollTo nor updateScroll.
            y = Math.max(minScroll, Math.min(maxScroll, y));
            if (y != getScrollY()) {
                scrollTo(0, y);
                updateScroll(0, y);
            }
        }

        public void fling(int velocityY) {
            // Bounded to the scroll range with no overscroll, so a fling stops at either end.
            fling.fling(0, getScrollY(), 0, velocityY, 0, 0, minScroll, maxScroll);
            postInvalidateOnAnimation();
        }

        public void stop() {
            // Ends the fling where it is; the scroll is not reset.
            fling.forceFinished(true);
        }

        public boolean isFinished() {
            return fling.isFinished();
        }

        /** Advances a running fling; called at the start of each frame drawn. */
        public void beginDraw() {
            // Each step requests another animation frame, so the fling keeps advancing until
            // OverScroller reports it finished.
            if (!fling.isFinished() && fling.computeScrollOffset()) {
                setScroll(fling.getCurrY());
                postInvalidateOnAnimation();
            }
        }
    }
}
