package com.ralsadex.launcherpro.data.item;

/**
 * An item placed on the workspace (ShortcutStore).
 */
public class ShortcutModel extends ItemModel {
}
