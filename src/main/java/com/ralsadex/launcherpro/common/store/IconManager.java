package com.ralsadex.launcherpro.common.store;

import android.content.ContentValues;

import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.data.item.CellItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The items inside folders: container is the folder's id, cellX the index in the folder.
 */
public class IconManager extends ItemStore<CellItemModel> {
    private static IconManager instance;

    public static synchronized IconManager getInstance() {
        if (instance == null) {
            instance = new IconManager();
        }
        return instance;
    }

    @Override
    protected CellItemModel newModel() {
        return new CellItemModel();
    }

    @Override
    protected String selection() {
        return "container>?";
    }

    @Override
    protected String[] selectionArgs() {
        return new String[]{"0"};
    }

    /** The folder's items in folder order. */
    public synchronized List<CellItemModel> getItems(long folderId) {
        List<CellItemModel> list = new ArrayList<CellItemModel>();
        for (CellItemModel m : items.values()) {
            if (m.getContainer() == folderId) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<CellItemModel>() {
            @Override
            public int compare(CellItemModel a, CellItemModel b) {
                return a.getIndex() - b.getIndex();
            }
        });
        return list;
    }

    /**
     * Writes each item's folder, index, page and title. An item that came from the workspace or
     * the dock leaves that store and is read back into this one.
     */
    public synchronized void updateItems(List<CellItemModel> models) {
        for (CellItemModel m : models) {
            ContentValues v = new ContentValues();
            v.put("container", m.getContainer());
            v.put("screen", m.getScreen());
            v.put("cellX", m.getIndex());
            v.put("cellY", 0);
            v.put("title", m.getTitle());
            resolver().update(LauncherProvider.ITEMS_URI, v, "_id=?", new String[]{String.valueOf(m.getId())});
            if (m.getOldContainer() == LauncherProvider.CONTAINER_DESKTOP) {
                ShortcutStore.getInstance().forget(m.getId());
            } else if (m.getOldContainer() == LauncherProvider.CONTAINER_DOCK) {
                ShortcutInfoStore.getInstance().forget(m.getId());
            }
            reread(m.getId());
        }
    }
}
