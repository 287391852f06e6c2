/*
 * Shows one app in the folder-adding list with a check mark whose visibility is the item's checked
 * state. It also carries the ItemData model that AppListView keeps in its selection and toggles on
 * each click.
 */
package com.ralsadex.launcherpro.folder.adding;

import android.content.Context;
import android.util.AttributeSet;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.common.view.item.ItemView;

public class FolderAddItemView extends ItemView {
    private GLView checkView;

    public FolderAddItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderAddItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The check view is looked up only here, so setChecked and isChecked work only after
        // inflation has finished.
        checkView = findViewById(R.id.item_check);
        int folderSize = getResources().getDimensionPixelSize(R.dimen.folder_icon_size);
        // The icon uses the folder icon size for both width and height.
        iconView.setIconSize(folderSize, folderSize);
    }

    /**
     * There is no separate flag: the checked state is the check view's visibility, and isChecked
     * reads it back.
     */
    public void setChecked(boolean checked) {
        checkView.setVisible(checked);
    }
    
    public boolean isChecked() {
        return checkView.isVisible();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    protected boolean shouldShowBadge() {
        return false;
    }
    
    /**
     * checked and clickable are read when the item is added to a grid; AppListView keeps checked
     * in step with the check mark on each click.
     */
    public static class ItemData extends ItemInfo {

        private int type;
        public boolean checked = false;
        private String label;
        public boolean clickable = true;

        public ItemData(int type) {
            setType(type);
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

    }
}
