/*
 * An item's icon image: setIconSize writes its width and height into its layout params, and
 * setIcon shows a GLDrawable's Android drawable.
 */
package com.ralsadex.launcherpro.common.view.item;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.graphics.engine.graphics.GLDrawable;
import com.graphics.engine.widget.GLImageView;

/**
 * The icon of an ItemView.
 */
public class IconView extends GLImageView {
    public IconView(Context context) {
        super(context);
    }

    public void setIconSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A view that has not been added yet has no params, so FrameLayout params are made for it;
        // setLayoutParams then asks for a new layout.
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    public void setIcon(GLDrawable drawable) {
        setImageDrawable(drawable.getDrawable());
    }
}
