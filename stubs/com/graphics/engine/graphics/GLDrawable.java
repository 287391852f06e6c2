// Stand-in for the GL view engine, built on Android views: a GL drawable wraps an Android Drawable.
package com.graphics.engine.graphics;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class GLDrawable {
    private final Drawable mDrawable;

    public GLDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public static GLDrawable getDrawable(Resources res, int resId) {
        return new GLDrawable(res.getDrawable(resId, null));
    }

    public Drawable getDrawable() {
        return mDrawable;
    }
}
