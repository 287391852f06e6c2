/*
 * Holds one row of the items table in memory and converts it both ways. toValues puts every column
 * except _id into ContentValues, with the intent stored as its URI string. readFrom fills all
 * fields, _id included, from the cursor's current row by column name. The changed flag lives only
 * in memory; neither method writes or reads it.
 */
package com.ralsadex.launcherpro.data.item;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import java.net.URISyntaxException;

/**
 * One row of the items table: where an app, shortcut, folder or widget sits. changed marks an
 * edit that the store has not written yet.
 */
public class ItemModel {
    /**
     * -1 until readFrom sets it from _id or setId is called.
     */
    private long id = -1;
    private String title;
    private Intent intent;
    private long container;
    private int screen;
    private int cellX;
    private int cellY;
    /**
     * A new item covers one cell in each direction until setSpan says otherwise.
     */
    private int spanX = 1;
    private int spanY = 1;
    private int itemType;
    private int appWidgetId = -1;
    /**
     * Icon image as raw bytes, written and read as a blob column.
     */
    private byte[] icon;
    private boolean changed;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Null when there is no intent or the intent names no component.
     */
    public ComponentName getComponent() {
        return intent != null ? intent.getComponent() : null;
    }

    public long getContainer() {
        return container;
    }

    public void setContainer(long container) {
        this.container = container;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getCellX() {
        return cellX;
    }

    public int getCellY() {
        return cellY;
    }

    /**
     * The dock uses only cellX as the item's slot, and folder items use it as their index.
     */
    public void setCell(int cellX, int cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
    }

    public int getSpanX() {
        return spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    public void setSpan(int spanX, int spanY) {
        this.spanX = spanX;
        this.spanY = spanY;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Leaves out _id and changed; a null title, intent or icon is put as a null value.
     */
    public ContentValues toValues() {
        ContentValues v = new ContentValues();
        v.put("title", title);
        // toUri(0) turns the intent into a string that Intent.parseUri in readFrom turns back into
        // an intent.
        v.put("intent", intent != null ? intent.toUri(0) : null);
        v.put("container", container);
        v.put("screen", screen);
        v.put("cellX", cellX);
        v.put("cellY", cellY);
        v.put("spanX", spanX);
        v.put("spanY", spanY);
        v.put("itemType", itemType);
        v.put("appWidgetId", appWidgetId);
        v.put("icon", icon);
        return v;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing; changed
     * keeps its current value.
     */
    public void readFrom(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        title = c.getString(c.getColumnIndexOrThrow("title"));
        String uri = c.getString(c.getColumnIndexOrThrow("intent"));
        try {
            intent = uri != null ? Intent.parseUri(uri, 0) : null;
        } catch (URISyntaxException e) {
            intent = null;
        }
        container = c.getLong(c.getColumnIndexOrThrow("container"));
        screen = c.getInt(c.getColumnIndexOrThrow("screen"));
        cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
        cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
        spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
        spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
        itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
        appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
        icon = c.getBlob(c.getColumnIndexOrThrow("icon"));
    }
}
