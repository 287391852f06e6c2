// Stand-in for the GL view engine, built on Android views: its 3D transformation is an Android Transformation.
package com.graphics.engine.animation;

import android.view.animation.Transformation;

public class Transformation3D extends Transformation {
}
