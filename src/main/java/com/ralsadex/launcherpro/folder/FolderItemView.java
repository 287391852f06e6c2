/*
 * A cell view for an entry inside a folder, plus FolderItemInfo, which links each entry back to
 * its owning folder and records its index within it. The title colour comes from IconBridge, so
 * IconBridge.init must have run before these views inflate or refresh.
 */
package com.ralsadex.launcherpro.folder;

import android.content.Context;
import android.util.AttributeSet;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.common.utils.IconUtils;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.sdkbridge.IconBridge;
import com.ralsadex.launcherpro.workspace.view.ScreenFolderView;

/**
 * Folder cell view. Icons are squared to folder_icon_size, and the title colour is taken from
 * IconBridge.getTitleColor().
 */
public class FolderItemView extends ItemView {
    public FolderItemView(Context context) {
        super(context);
    }

    public FolderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // The size is read in pixels once, at inflate time, and used for both width and height.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.folder_icon_size);
        iconView.setIconSize(iconSize, iconSize);
        titleView.setTextColor(IconBridge.getInstance().getTitleColor());
    }
    
    @Override
    public void refreshView() {
    	super.refreshView();
    	// Sets the bridge's title colour again after each refresh.
    	titleView.setTextColor(IconBridge.getInstance().getTitleColor());
    }

    public static class FolderItemInfo extends ItemView.ItemInfo {
        private ScreenFolderView.FolderInfo folderInfo;

        public FolderItemInfo(ScreenFolderView.FolderInfo folderInfo) {
            super();
            this.folderInfo = folderInfo;
        }

        public ScreenFolderView.FolderInfo getFolderInfo() {
            return folderInfo;
        }

        public void setFolderInfo(ScreenFolderView.FolderInfo folderInfo) {
            this.folderInfo = folderInfo;
        }

        /**
         * Returns null for a null source. It copies the intent, title, container id, screen id,
         * item type and component name. The icon is set to the default icon rather than copied,
         * and the index keeps its int default of 0.
         */
        public static FolderItemInfo fromItemInfo(ItemView.ItemInfo info, ScreenFolderView.FolderInfo folderInfo) {
            if (info == null)
                return null;
            FolderItemInfo folderItemInfo = new FolderItemInfo(folderInfo);
            folderItemInfo.setIntent(info.getIntent());
            folderItemInfo.setTitle(info.getTitle());
            folderItemInfo.setIcon(IconUtils.getDefaultIcon(GLView.getApplicationContext()));
            folderItemInfo.setContainerId(info.getContainerId());
            folderItemInfo.setScreenId(info.getScreenId());
            folderItemInfo.setItemType(info.getItemType());
            folderItemInfo.setComponentName(info.getComponentName());

            return folderItemInfo;
        }

        /**
         * Position within the folder; Folder's action 12 passes it to each CellItemModel.
         */
        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * FolderItemAddView inherits this, so the add cell also reports itself as special.
     */
    @Override
    public boolean isSpecialItem() {
        return true;
    }

}
