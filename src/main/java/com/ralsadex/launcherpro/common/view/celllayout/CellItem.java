package com.ralsadex.launcherpro.common.view.celllayout;

import com.ralsadex.launcherpro.common.view.item.ItemView;

/**
 * A view that sits in a cell of a page, the dock or a folder and shows one item.
 */
public interface CellItem {
    ItemView.ItemInfo getItemInfo();
}
