// Stand-in for the GL view engine, built on Android views: a GL image view holds one Android ImageView.
package com.graphics.engine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.graphics.engine.view.GLView;

public class GLImageView extends GLView {
    private static final int[] IMAGE_ATTRS = {android.R.attr.src, android.R.attr.scaleType}; // ascending ids

    private final ImageView mImageView;

    public GLImageView(Context context) {
        this(context, null);
    }

    public GLImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, IMAGE_ATTRS);
            int scaleType = a.getInt(1, -1);
            if (scaleType >= 0) {
                mImageView.setScaleType(ImageView.ScaleType.values()[scaleType]);
            }
            Drawable src = a.getDrawable(0);
            if (src != null) {
                mImageView.setImageDrawable(src);
            }
            a.recycle();
        }
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }
}
