// Stand-in for the GL view engine, built on Android views: fades a view like Android's AlphaAnimation.
package com.graphics.engine.animation;

public class AlphaAnimation extends Animation {
    private final float mFromAlpha;
    private final float mToAlpha;

    public AlphaAnimation(float fromAlpha, float toAlpha) {
        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation3D t) {
        t.setAlpha(mFromAlpha + (mToAlpha - mFromAlpha) * interpolatedTime);
    }
}
