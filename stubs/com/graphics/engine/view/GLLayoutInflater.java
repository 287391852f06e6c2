// Stand-in for the GL view engine, built on Android views: inflates GL layouts with Android's LayoutInflater.
package com.graphics.engine.view;

import android.content.Context;
import android.view.LayoutInflater;

public class GLLayoutInflater {
    private final LayoutInflater mInflater;

    private GLLayoutInflater(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public static GLLayoutInflater from(Context context) {
        return new GLLayoutInflater(context);
    }

    /** Attaches to root when root is given; returns root then, as LayoutInflater does. */
    public GLView inflate(int resource, GLViewGroup root) {
        return inflate(resource, root, root != null);
    }

    public GLView inflate(int resource, GLViewGroup root, boolean attachToRoot) {
        return (GLView) mInflater.inflate(resource, root, attachToRoot);
    }
}
