package com.ralsadex.launcherpro.workspace.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.common.store.FolderInfoStore;
import com.ralsadex.launcherpro.common.store.IconManager;
import com.ralsadex.launcherpro.common.store.ItemStore;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.data.folder.FolderModel;
import com.ralsadex.launcherpro.data.item.CellItemModel;
import com.ralsadex.launcherpro.data.item.ItemModel;
import com.ralsadex.launcherpro.folder.FolderItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A folder icon on a workspace page or in the dock: the first four item icons on a plate, and the
 * folder's title.
 */
public class ScreenFolderView extends ItemView {
    /**
     * Null until setFolderInfo is called. refresh reads it unchecked, so it must be set first.
     */
    private FolderInfo folderInfo;

    public ScreenFolderView(Context context) {
        super(context);
    }

    public ScreenFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFolderInfo(FolderInfo info) {
        folderInfo = info;
        // Links the info back to this view so code holding the FolderInfo can reach the view that
        // shows it.
        info.folderView = this;
        refresh();
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    /** Shows the folder's current title and items. */
    public void refresh() {
        ItemInfo shown = new ItemInfo();
        shown.setItemId(folderInfo.getId());
        shown.setTitle(folderInfo.getTitle());
        // The folder type marks the bound item as a folder, while the id is the folder's own id.
        shown.setItemType(LauncherProvider.ITEM_TYPE_FOLDER);
        List<Drawable> icons = new ArrayList<Drawable>();
        for (FolderItemView.FolderItemInfo item : folderInfo.getItems()) {
            // Takes the first four items that have an icon, in list order, and skips items whose
            // icon is null. A folder with six iconed items shows items 1 to 4.
            if (icons.size() < 4 && item.getIcon() != null) {
                Drawable.ConstantState state = item.getIcon().getConstantState();
                // A new drawable from the constant state has its own bounds, so FolderIcon's
                // setBounds leaves the item's drawable unchanged. Without a constant state, the
                // item's drawable itself is used.
                icons.add(state != null ? state.newDrawable(getResources()) : item.getIcon());
            }
        }
        shown.setIcon(new FolderIcon(icons));
        bindItem(shown);
    }

    /** Makes a folder item in the store at the model's place and its folders row; returns its id. */
    public static <M extends ItemModel> long createFolder(Context context, ItemStore<M> store, M model) {
        String title = context.getResources().getString(R.string.foler_default_name);
        // The type and title are set before store.add so that the stored row is already a folder.
        model.setItemType(LauncherProvider.ITEM_TYPE_FOLDER);
        model.setTitle(title);
        // The id returned by the store keys the folder's row in FolderInfoStore, so the add must
        // come first.
        long id = store.add(model);
        FolderInfoStore.getInstance().addFolder(id, title);
        return id;
    }

    /** Moves the item to the end of the folder. */
    public static void moveIntoFolder(ItemInfo info, long folderId) {
        // The index is the folder's item count, read before the update. A folder holding 3 items
        // places the moved item at index 3, after them.
        CellItemModel m = new CellItemModel(info.getItemId(), folderId, IconManager.getInstance().getItems(folderId).size(),
                0, info.getContainerId());
        m.setTitle(info.getTitle());
        IconManager.getInstance().updateItems(Collections.singletonList(m));
    }

    /** A folder: id is its item's id, which is also the container of the items in it. */
    public static class FolderInfo {
        private final long id;
        private String title;
        /**
         * Kept in the order FolderInfoStore returns, each item carrying its stored index.
         */
        private final List<FolderItemView.FolderItemInfo> items = new ArrayList<FolderItemView.FolderItemInfo>();
        public ScreenFolderView folderView;

        public FolderInfo(long id, String title) {
            this.id = id;
            this.title = title;
        }

        /**
         * The title comes from FolderInfoStore's row when one exists, and otherwise falls back to
         * the model's title.
         */
        public static FolderInfo fromModel(ItemModel m, Context context) {
            FolderModel folder = FolderInfoStore.getInstance().getFolder(m.getId());
            FolderInfo info = new FolderInfo(m.getId(), folder != null ? folder.getTitle() : m.getTitle());
            for (CellItemModel cm : FolderInfoStore.getInstance().getItems(m.getId())) {
                FolderItemView.FolderItemInfo item = new FolderItemView.FolderItemInfo(info);
                // Items are filled like workspace items, then given their index inside the folder.
                ScreenItemView.fillInfo(item, cm, context);
                item.setIndex(cm.getIndex());
                info.items.add(item);
            }
            return info;
        }

        public long getId() {
            return id;
        }

        /**
         * A folder's id doubles as the container id of the items in it.
         */
        public long getContainerId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<FolderItemView.FolderItemInfo> getItems() {
            return items;
        }

        /**
         * Equality depends only on id, so two FolderInfo objects for the same folder are equal
         * whatever their titles or items.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof FolderInfo && ((FolderInfo) o).id == id;
        }

        @Override
        public int hashCode() {
            // Folds the long id into an int the way Long.hashCode does, consistent with equals.
            // For example, id 5 gives 5.
            return (int) (id ^ (id >>> 32));
        }
    }

    /** Up to four icons in a 2 x 2 grid on a translucent plate. */
    private static class FolderIcon extends Drawable {
        private final List<Drawable> icons;
        private final Paint plate = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * The list is used as given, so entries past the fourth would be drawn on rows below the 2
         * x 2 grid.
         */
        FolderIcon(List<Drawable> icons) {
            this.icons = icons;
            plate.setColor(0x66ffffff);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float radius = b.width() / 6f;
            canvas.drawRoundRect(new RectF(b), radius, radius, plate);
            int pad = b.width() / 10;
            // With bounds 100 wide: pad is 10, cell is (100 − 30) / 2 = 35, and the corner radius
            // is about 16.7. Icon 1 then sits at left + 55, top + 10, and icon 2 at left + 10, top
            // + 55.
            int cell = (b.width() - 3 * pad) / 2;
            for (int i = 0; i < icons.size(); i++) {
                int x = b.left + pad + (i % 2) * (cell + pad);
                int y = b.top + pad + (i / 2) * (cell + pad);
                icons.get(i).setBounds(x, y, x + cell, y + cell);
                icons.get(i).draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter apply only to the plate. The icons keep their own.
            plate.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            plate.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
