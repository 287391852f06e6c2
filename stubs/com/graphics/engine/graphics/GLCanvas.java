// Stand-in for the GL view engine, built on Android views: the GL canvas wraps an Android Canvas.
package com.graphics.engine.graphics;

import android.graphics.Canvas;

public class GLCanvas {
    private final Canvas mCanvas;

    public GLCanvas(Canvas canvas) {
        mCanvas = canvas;
    }

    public Canvas getCanvas() {
        return mCanvas;
    }
}
