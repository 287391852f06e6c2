// Stand-in for the GL view engine, built on Android views: GL animations run as Android view animations.
package com.graphics.engine.animation;

import android.view.animation.Transformation;

public class Animation extends android.view.animation.Animation {
    private final Transformation3D mTransformation3D = new Transformation3D();

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mTransformation3D.set(t);
        applyTransformation(interpolatedTime, mTransformation3D);
        t.set(mTransformation3D);
    }

    /** Subclasses change t for the given interpolated time; the base changes nothing. */
    protected void applyTransformation(float interpolatedTime, Transformation3D t) {
    }
}
