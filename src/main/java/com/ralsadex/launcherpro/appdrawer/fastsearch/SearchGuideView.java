package com.ralsadex.launcherpro.appdrawer.fastsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.graphics.engine.view.GLView;

/**
 * The guide (index) column. A touch on it opens the guide, each position touched is reported with
 * onGuideScroll (x clamped into the column, both in this view's coordinates), and lifting the
 * finger closes it. The column is tinted while open.
 */
public class SearchGuideView extends GLView {
    private static final int OPEN_COLOR = 0x22000000;

    private GuideListener guideListener;
    private boolean open;

    public SearchGuideView(Context context) {
        super(context);
    }

    public SearchGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGuideListener(GuideListener listener) {
        guideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (guideListener == null) {
            return false;
        }
        int x = Math.max(0, Math.min(getWidth() - 1, (int) ev.getX()));
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                open = true;
                setBackgroundColor(OPEN_COLOR);
                guideListener.onGuideOpen();
                guideListener.onGuideScroll(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (open) {
                    guideListener.onGuideScroll(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (open) {
                    open = false;
                    setBackgroundColor(0);
                    guideListener.onGuideClose();
                }
                break;
        }
        return true;
    }

    public interface GuideListener {
        void onGuideOpen();

        void onGuideScroll(int newPos, int rawY);

        void onGuideClose();
    }
}
