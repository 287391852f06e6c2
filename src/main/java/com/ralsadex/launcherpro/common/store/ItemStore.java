package com.ralsadex.launcherpro.common.store;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.common.data.DataManager;
import com.ralsadex.launcherpro.data.item.ItemModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the rows of the items table that one container kind holds, by id, and writes every change
 * through LauncherProvider.
 */
public abstract class ItemStore<M extends ItemModel> implements DataManager.Source {
    protected final Map<Long, M> items = new LinkedHashMap<Long, M>();
    protected Context context;

    protected abstract M newModel();

    /** The rows this store holds, with '?' for the values of selectionArgs(). */
    protected abstract String selection();

    protected abstract String[] selectionArgs();

    @Override
    public synchronized void load(Context context) {
        this.context = context.getApplicationContext();
        items.clear();
        Cursor c = resolver().query(LauncherProvider.ITEMS_URI, null, selection(), selectionArgs(), "_id");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    M m = newModel();
                    m.readFrom(c);
                    items.put(m.getId(), m);
                }
            } finally {
                c.close();
            }
        }
    }

    public synchronized M get(long id) {
        return items.get(id);
    }

    public synchronized List<M> getAll() {
        return new ArrayList<M>(items.values());
    }

    /** Inserts the model and gives it its new id. */
    public synchronized long add(M m) {
        Uri uri = resolver().insert(LauncherProvider.ITEMS_URI, m.toValues());
        m.setId(ContentUris.parseId(uri));
        m.setChanged(false);
        items.put(m.getId(), m);
        return m.getId();
    }

    /** Writes the model when it is marked changed; a folder's changed title is written too. */
    public synchronized void update(M m) {
        if (m.isChanged()) {
            resolver().update(LauncherProvider.ITEMS_URI, m.toValues(), "_id=?", new String[]{String.valueOf(m.getId())});
            m.setChanged(false);
        }
        items.put(m.getId(), m);
        if (m.getItemType() == LauncherProvider.ITEM_TYPE_FOLDER) {
            FolderInfoStore.getInstance().saveChanged();
        }
    }

    public synchronized void remove(long id) {
        resolver().delete(LauncherProvider.ITEMS_URI, "_id=?", new String[]{String.valueOf(id)});
        items.remove(id);
    }

    /** Drops the model from this store only: the row now belongs to another container. */
    public synchronized M forget(long id) {
        return items.remove(id);
    }

    /** Moves the row to this store's container at the given place; the other stores let it go. */
    public M moveIn(long id, long container, int screen, int cellX, int cellY) {
        ContentValues v = new ContentValues();
        v.put("container", container);
        v.put("screen", screen);
        v.put("cellX", cellX);
        v.put("cellY", cellY);
        resolver().update(LauncherProvider.ITEMS_URI, v, "_id=?", new String[]{String.valueOf(id)});
        ShortcutStore.getInstance().forget(id);
        ShortcutInfoStore.getInstance().forget(id);
        IconManager.getInstance().forget(id);
        return reread(id);
    }

    /** Reads the row back from the database into this store. */
    protected synchronized M reread(long id) {
        Cursor c = resolver().query(LauncherProvider.ITEMS_URI, null, "_id=?", new String[]{String.valueOf(id)}, null);
        M m = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    m = newModel();
                    m.readFrom(c);
                    items.put(id, m);
                }
            } finally {
                c.close();
            }
        }
        return m;
    }

    protected ContentResolver resolver() {
        return context.getContentResolver();
    }
}
