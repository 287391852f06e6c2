package com.ralsadex.launcherpro.common.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.graphics.engine.view.GLView;
import com.graphics.engine.view.GLViewGroup;
import com.graphics.engine.widget.GLImageView;

/**
 * The picture of the dragged view that follows the finger. The dragged view itself (the content
 * view) stays in its place, hidden during the drag.
 */
public class DragView extends GLViewGroup {
    private final GLView contentView;

    public DragView(Context context, GLView contentView) {
        super(context);
        this.contentView = contentView;
        int w = Math.max(1, contentView.getWidth());
        int h = Math.max(1, contentView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        contentView.draw(new Canvas(bitmap));
        GLImageView image = new GLImageView(context);
        image.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        addView(image, new LayoutParams(w, h));
        setLayoutParams(new LayoutParams(w, h));
        setAlpha(0.8f);
    }

    public GLView getContentView() {
        return contentView;
    }

    /** Centres the picture on (x, y) of the parent it was added to. */
    public void move(int x, int y) {
        setTranslationX(x - getLayoutParams().width / 2f);
        setTranslationY(y - getLayoutParams().height / 2f);
    }

    /** Removes the picture; a second call does nothing. */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
