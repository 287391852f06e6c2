package com.ralsadex.launcherpro.appdrawer.fastsearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.R;

/**
 * A key of a group: draws its title (optionally with a count) at the position the group gives it.
 * The bounds are the group's slice of the guide column.
 */
public class SearchKeyView extends GLView {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String title = "";
    private Rect bounds;
    private int textX;
    private int textY;

    public SearchKeyView(Context context) {
        this(context, new SearchGroupView.GroupStyle());
    }

    public SearchKeyView(Context context, SearchGroupView.GroupStyle style) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(style.color);
        paint.setShadowLayer(2f, 0f, 1f, style.shadowColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.fast_search_key_text_size));
    }

    public static int getKeyHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.fast_search_key_height);
    }

    public void setTitle(String text) {
        title = text == null ? "" : text;
        invalidate();
    }

    public String getTitle() {
        return title;
    }

    /** The title followed by the count; the count alone for an empty title. */
    public void setTitleAndCount(String text, int count) {
        setTitle(text == null || text.isEmpty() ? String.valueOf(count) : text + " " + count);
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public Rect getBounds() {
        return bounds;
    }

    /** x: shift from the centre; y: centre line of the title, both in this view. */
    public void setTextPosition(int x, int y) {
        textX = x;
        textY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (title.isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(title, getWidth() / 2f + textX, textY - (fm.ascent + fm.descent) / 2f, paint);
    }
}
