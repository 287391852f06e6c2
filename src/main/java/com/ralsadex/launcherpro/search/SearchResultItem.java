package com.ralsadex.launcherpro.search;

import com.ralsadex.launcherpro.model.shortcut.ShortcutInfo;

/**
 * One app in a search or index list, with the key of the section it is filed under.
 */
public class SearchResultItem {
    public ShortcutInfo info;
    public String sectionKey;

    public SearchResultItem(ShortcutInfo info) {
        this.info = info;
    }
}
