package com.ralsadex.launcherpro.deletezone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

import com.graphics.engine.view.GLView;
import com.graphics.engine.widget.GLTextView;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.drag.DragEventListener;
import com.ralsadex.launcherpro.common.drag.DragListener;

/**
 * The bar that shows while something is dragged; it lights up while the finger is over it and
 * takes a drop that lands on it.
 */
public class DeleteZone extends GLView implements DragListener, DragEventListener {
    private final Rect rect = new Rect();

    public DeleteZone(Context context) {
        super(context);
        init();
    }

    public DeleteZone(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeleteZone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Hidden until a drag starts; a layout without its own background gets the default red bar and label. */
    private void init() {
        setVisible(false);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.core_delete_zone_bg);
        }
        GLTextView label = new GLTextView(getContext());
        label.setText(getResources().getString(R.string.core_delete_zone));
        label.setTextColor(Color.WHITE);
        label.getTextView().setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDragStart(DragInfo dragInfo) {
        setVisible(true);
        setActivated(false);
    }

    @Override
    public void onDragEnd(DragInfo dragInfo) {
        setActivated(false);
        setVisible(false);
    }

    @Override
    public boolean onDragMove(DragInfo dragInfo, int x, int y) {
        boolean over = isOver(x, y);
        setActivated(over);
        return over;
    }

    @Override
    public boolean onDrop(DragInfo dragInfo, int x, int y) {
        return isOver(x, y);
    }

    private boolean isOver(int x, int y) {
        if (!isVisible()) {
            return false;
        }
        DragController.getRectInContainer(this, rect);
        return rect.contains(x, y);
    }
}
