/*
 * Keeps a map from folder id to FolderModel that mirrors the folders table of LauncherProvider.
 * load must run first: it keeps the application context that addFolder, removeFolder and
 * saveChanged write through, and refills the map from the table. Adds and removals write the
 * table, then the map. Title edits are only marked on the model; saveChanged writes them later in
 * one pass, and ItemStore.update calls it whenever a folder item is saved. The items of a folder
 * come from the IconManager given through setIconManager.
 */
package com.ralsadex.launcherpro.common.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.common.data.DataManager;
import com.ralsadex.launcherpro.data.folder.FolderModel;
import com.ralsadex.launcherpro.data.item.CellItemModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The folders table, by folder id; the items of a folder come from the IconManager.
 */
public class FolderInfoStore implements DataManager.Source {
    private static FolderInfoStore instance;
    private final Map<Long, FolderModel> folders = new HashMap<Long, FolderModel>();
    private IconManager iconManager;
    private Context context;

    public static synchronized FolderInfoStore getInstance() {
        if (instance == null) {
            instance = new FolderInfoStore();
        }
        return instance;
    }

    public void setIconManager(IconManager iconManager) {
        this.iconManager = iconManager;
    }

    @Override
    public synchronized void load(Context context) {
        // The application context keeps the singleton from holding an activity; the write methods
        // use this field, so they must come after load.
        this.context = context.getApplicationContext();
        folders.clear();
        Cursor c = this.context.getContentResolver().query(LauncherProvider.FOLDERS_URI, null, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    // Column 0 is read as the id and column 1 as the title, so the table's column
                    // order matters here.
                    FolderModel f = new FolderModel(c.getLong(0), c.getString(1));
                    folders.put(f.getId(), f);
                }
            } finally {
                c.close();
            }
        }
    }

    public synchronized FolderModel getFolder(long id) {
        return folders.get(id);
    }

    public List<CellItemModel> getItems(long folderId) {
        // Needs setIconManager to have been called first.
        return iconManager.getItems(folderId);
    }

    /** Adds the folder whose item row has the given id. */
    public synchronized FolderModel addFolder(long id, String title) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        context.getContentResolver().insert(LauncherProvider.FOLDERS_URI, v);
        FolderModel f = new FolderModel(id, title);
        folders.put(id, f);
        return f;
    }

    public synchronized void removeFolder(long id) {
        context.getContentResolver().delete(LauncherProvider.FOLDERS_URI, "_id=?", new String[]{String.valueOf(id)});
        folders.remove(id);
    }

    /** Writes the titles of the folders marked changed. */
    public synchronized void saveChanged() {
        for (FolderModel f : folders.values()) {
            if (f.isChanged()) {
                ContentValues v = new ContentValues();
                v.put("title", f.getTitle());
                context.getContentResolver().update(LauncherProvider.FOLDERS_URI, v, "_id=?", new String[]{String.valueOf(f.getId())});
                // Clearing the mark stops the next pass from writing the same title again.
                f.setChanged(false);
            }
        }
    }
}
