/*
 * Holds the dock's rows of the items table, loaded by id, as one shared instance; ItemStore.moveIn
 * and IconManager.updateItems call forget on it when an item leaves the dock.
 */
package com.ralsadex.launcherpro.common.store;

import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.data.item.ItemModel;

/**
 * The items of the dock row; cellX is the position in the row.
 */
public class ShortcutInfoStore extends ItemStore<ItemModel> {
    private static ShortcutInfoStore instance;

    public static synchronized ShortcutInfoStore getInstance() {
        if (instance == null) {
            instance = new ShortcutInfoStore();
        }
        return instance;
    }

    @Override
    protected ItemModel newModel() {
        return new ItemModel();
    }

    @Override
    protected String selection() {
        return "container=?";
    }

    @Override
    protected String[] selectionArgs() {
        // The container value is bound as a string to the single '?' of selection().
        return new String[]{String.valueOf(LauncherProvider.CONTAINER_DOCK)};
    }

    public ItemModel getItem(long id) {
        return get(id);
    }

    public void updateItem(ItemModel model) {
        update(model);
    }
}
