package com.ralsadex.launcherpro.appdrawer.fastsearch;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.graphics.engine.graphics.GLCanvas;
import com.graphics.engine.view.GLViewGroup;

/**
 * A titled section of a scrolling list: a grid of items between two key columns. The search key
 * (full height) shows the title on the group's slice of the guide column, or at the visible top of
 * the group when it has no slice; the left key is the square header of the group.
 */
public class SearchGroupView extends GLViewGroup {
    /** Width of a key column, shared by every group. */
    public static int keyWidth;
    /** Whether groups draw their keys in the current drawing pass. */
    public static boolean drawKeys = true;

    protected ItemGroupView itemGroup;
    protected SearchKeyView searchKey;
    protected SearchKeyView leftKey;

    private int parentScroll;
    private boolean inView = true;
    private boolean keysHidden;
    private boolean keysLeft = HabitChangeBar.leftMode;
    private int keyOffset;
    private int specialKeyOffset;

    public SearchGroupView(Context context) {
        super(context);
        setClipChildren(false);
    }

    public SearchGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public SearchGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChildViews();
    }

    protected void initChildViews() {
        initChildViewsWithStyle(new GroupStyle());
    }

    protected void initChildViewsWithStyle(GroupStyle style) {
        keyWidth = SearchKeyView.getKeyHeight(getContext());
        itemGroup = new ItemGroupView(getContext());
        addView(itemGroup);
        searchKey = new SearchKeyView(getContext(), style);
        addView(searchKey);
        leftKey = new SearchKeyView(getContext(), style);
        addView(leftKey);
    }

    public void setTitle(String text) {
        searchKey.setTitle(text);
        leftKey.setTitle(text);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        layoutKeys(w, h);
        itemGroup.layout(keyWidth, 0, w - keyWidth, h);
    }

    private void layoutKeys(int w, int h) {
        if (keysLeft) {
            searchKey.layout(0, 0, keyWidth, h);
            leftKey.layout(w - keyWidth, 0, w, keyWidth);
        } else {
            searchKey.layout(w - keyWidth, 0, w, h);
            leftKey.layout(0, 0, keyWidth, keyWidth);
        }
        placeKeys();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        searchKey.measure(exactly(keyWidth), exactly(height));
        leftKey.measure(exactly(keyWidth), exactly(keyWidth));
        itemGroup.measure(exactly(width - keyWidth * 2), exactly(height));
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /** Items first, then the keys when this pass draws keys (hidden ones and headers out of view skipped). */
    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        long time = getDrawingTime();
        drawChild(canvas, itemGroup, time);
        if (drawKeys) {
            if (inView) {
                drawChild(canvas, leftKey, time);
            }
            if (!keysHidden) {
                drawChild(canvas, searchKey, time);
            }
        }
    }

    /** The scrolling parent's scroll changed; the keys follow it. */
    public void onParentScroll(int scrollY) {
        parentScroll = scrollY;
        placeKeys();
    }

    /** Places the title of each key inside it (key-local coordinates). */
    protected void placeKeys() {
        int keyHeight = SearchKeyView.getKeyHeight(getContext());
        int visibleTop = getTop() - parentScroll;
        Rect slice = searchKey.getBounds();
        int y;
        if (slice != null && !slice.isEmpty()) {
            y = slice.centerY() - visibleTop;
        } else {
            y = Math.max(0, Math.min(getHeight() - keyHeight, -visibleTop)) + keyHeight / 2;
        }
        searchKey.setTextPosition(keyOffset, y);
        leftKey.setTextPosition(specialKeyOffset, keyWidth / 2);
    }

    /** Top and bottom in the scrolling content, as the parent's visible rect measures them. */
    public int getScreenTop() {
        return getTop();
    }

    public int getScreenBottom() {
        return getBottom();
    }

    public void setInView(boolean inView) {
        if (this.inView != inView) {
            this.inView = inView;
            invalidate();
        }
    }

    /** Shifts the left key's title sideways. */
    public void setSpecialKeyOffset(int offset) {
        specialKeyOffset = offset;
        placeKeys();
    }

    /** Shifts the search key's title sideways. */
    public void setKeyOffset(int offset) {
        keyOffset = offset;
        placeKeys();
    }

    /** Back to no offsets with every key shown. */
    public void resetLayout() {
        keyOffset = 0;
        specialKeyOffset = 0;
        keysHidden = false;
        placeKeys();
        requestLayout();
        invalidate();
    }

    public boolean isScrollable() {
        return true;
    }

    public void hideKeys() {
        keysHidden = true;
        invalidate();
    }

    /** Shows the keys again, on the side the hand mode now gives. */
    public void refreshKeys() {
        keysHidden = false;
        keysLeft = HabitChangeBar.leftMode;
        placeKeys();
        invalidate();
    }

    public int getItemCount() {
        return itemGroup.getChildCount();
    }

    /** Moves the keys to the left (true) or right side at once. */
    public void setKeyPosition(boolean left) {
        keysLeft = left;
        layoutKeys(getWidth(), getHeight());
        invalidate();
    }

    /** Colours of a group's key titles. */
    public static class GroupStyle {
        public int color = 0xffffffff;
        public int shadowColor = 0x88000000;
    }
}
