/*
 * A folder cell that shows the add icon instead of an app. It cannot be dragged, it reports itself
 * as special, and its AddItemInfo holds only a position.
 */
package com.ralsadex.launcherpro.folder;

import android.content.Context;
import android.util.AttributeSet;

import com.graphics.engine.graphics.GLDrawable;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.common.view.item.ItemView;

public class FolderItemAddView extends FolderItemView {
    public FolderItemAddView(Context context) {
        super(context);
    }

    public FolderItemAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Replaces the icon set up by the parent class with the ic_floder_add drawable.
        GLDrawable drawable = GLDrawable.getDrawable(getResources(), R.drawable.ic_floder_add);
        iconView.setIcon(drawable);
    }

    @Override
    protected boolean isDragDisabled() {
        return true;
    }

    @Override
    public boolean isSpecialItem() {
        return true;
    }

    /**
     * Item info for the add cell; the position is plain state with no range check.
     */
    public static class AddItemInfo extends ItemView.ItemInfo {
        private int position;

        public AddItemInfo(int position) {
            super();
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

    }
}
