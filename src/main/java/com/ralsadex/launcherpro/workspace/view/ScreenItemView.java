/*
 * Builds the views for stored home items and handles taps on them. create turns an ItemModel into
 * a ScreenFolderView or a ScreenItemView. For a ScreenItemView it calls fillInfo, which takes the
 * icon from the stored bytes first, then from the installed app, then the default. open handles a
 * tapped view: a folder is sent as a message to AnalyticsManager, and any other item launches its
 * intent in a new task. ScreenItemInfo adds a grid cell to the shared item info.
 */
package com.ralsadex.launcherpro.workspace.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Toast;

import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.common.appdata.AppDataManager;
import com.ralsadex.launcherpro.common.manager.AnalyticsManager;
import com.ralsadex.launcherpro.common.utils.IconUtils;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.data.item.ItemModel;
import com.ralsadex.launcherpro.model.app.AppInfo;

/**
 * An app or shortcut icon on a workspace page or in the dock.
 */
public class ScreenItemView extends ItemView {
    public ScreenItemView(Context context) {
        super(context);
    }

    public ScreenItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view for a stored app, shortcut or folder item, tapped and long-pressed through the listeners. */
    public static ItemView create(Context context, ItemModel m, OnClickListener click, OnLongClickListener longClick) {
        ItemView view;
        // Folders build their info from the model through FolderInfo.fromModel and skip both
        // fillInfo and the cell set below.
        if (m.getItemType() == LauncherProvider.ITEM_TYPE_FOLDER) {
            ScreenFolderView folderView = new ScreenFolderView(context);
            folderView.setFolderInfo(ScreenFolderView.FolderInfo.fromModel(m, context));
            view = folderView;
        } else {
            ScreenItemInfo info = new ScreenItemInfo();
            fillInfo(info, m, context);
            // The cell is set here after fillInfo, because fillInfo takes a plain ItemInfo, which
            // has no cell.
            info.setCell(m.getCellX(), m.getCellY());
            view = new ScreenItemView(context);
            view.bindItem(info);
        }
        // Both branches get the same listeners, so folders and apps reach the same click and
        // long-click handlers.
        view.setOnClickListener(click);
        view.setOnLongClickListener(longClick);
        return view;
    }

    /** Copies the stored item into the info; the icon is the app's, the stored one, or the default. */
    public static void fillInfo(ItemInfo info, ItemModel m, Context context) {
        // The app is looked up by component; when the lookup returns null, the branches below fall
        // back to the model's icon, the default icon and the component's package.
        AppInfo app = AppDataManager.getInstance().getApp(m.getComponent());
        info.setItemId(m.getId());
        info.setTitle(m.getTitle());
        info.setIntent(m.getIntent());
        info.setContainerId(m.getContainer());
        info.setScreenId(m.getScreen());
        info.setItemType(m.getItemType());
        info.setComponentName(m.getComponent());
        Drawable icon;
        if (m.getIcon() != null) {
            // Stored icon bytes take priority over the app's current icon, so a shortcut keeps the
            // image it was saved with.
            icon = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(m.getIcon(), 0, m.getIcon().length));
        } else if (app != null) {
            icon = app.getIcon();
        } else {
            icon = IconUtils.getDefaultIcon(context);
        }
        info.setIcon(icon);
        // Name and label come only from the app; without an app, the title set above is the only
        // text, and the package comes from the component if there is one.
        if (app != null) {
            info.setPackageName(app.getPackageName());
            info.setName(app.getTitle());
            info.setLabel(app.getTitle());
        } else if (m.getComponent() != null) {
            info.setPackageName(m.getComponent().getPackageName());
        }
    }

    /** A tap: a folder opens through the Folder (container 9), anything else starts its intent. */
    public static void open(GLView v) {
        if (v instanceof ScreenFolderView) {
            // The folder info travels as the message's obj.
            Message msg = new Message();
            msg.obj = ((ScreenFolderView) v).getFolderInfo();
            AnalyticsManager.getInstance().sendMessage(-1, 9, 0, msg);
        } else if (v instanceof ItemView && ((ItemView) v).getItemInfo() != null
                && ((ItemView) v).getItemInfo().getIntent() != null) {
            // The stored intent is copied before launch, so adding the flag leaves the item's own
            // intent unchanged.
            Intent intent = new Intent(((ItemView) v).getItemInfo().getIntent());
            // NEW_TASK lets the intent start from whatever context the view holds, including one
            // that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                v.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(v.getContext(), R.string.app_not_install, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** An item on a workspace page (cell x, y) or in the dock (cellX is the position). */
    public static class ScreenItemInfo extends ItemInfo {
        /**
         * Both fields stay 0 until setCell is called.
         */
        private int cellX;
        private int cellY;

        public int getCellX() {
            return cellX;
        }

        public int getCellY() {
            return cellY;
        }

        public void setCell(int cellX, int cellY) {
            this.cellX = cellX;
            this.cellY = cellY;
        }
    }
}
