/*
 * Draws a centred row of dots, one per page, with the current page's dot opaque and the rest half
 * transparent. setCount and setCurrent store a value and invalidate, so the next draw shows the
 * change.
 */
package com.ralsadex.launcherpro.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.graphics.engine.graphics.GLCanvas;
import com.graphics.engine.view.GLView;

/**
 * One dot per page, centred; the current page's dot is opaque.
 */
public class IndicatorView extends GLView {
    /**
     * One paint is reused for every dot, with only its colour changed per dot.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    @Override
    protected void dispatchDraw(GLCanvas glCanvas) {
        super.dispatchDraw(glCanvas);
        Canvas canvas = glCanvas.getCanvas();
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float step = 12 * density;
        // The row of dots is centred. For example, with density 2, 3 dots and width 200, step is
        // 24, x is 76, and the dots sit at 76, 100 and 124.
        float x = (getWidth() - (count - 1) * step) / 2f;
        for (int i = 0; i < count; i++) {
            // White at full alpha marks the current dot and half alpha marks the others. If
            // current is outside 0 to count - 1, no dot is opaque.
            paint.setColor(i == current ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
