package com.ralsadex.launcherpro.data.item;

/**
 * An item inside a folder (IconManager): its container is the folder's id and its cellX the index
 * in the folder. oldContainer is where the item was before, so the store that held it can let go.
 */
public class CellItemModel extends ItemModel {
    private long oldContainer;

    public CellItemModel() {
    }

    public CellItemModel(long id, long container, int index, int screen, long oldContainer) {
        setId(id);
        setContainer(container);
        setCell(index, 0);
        setScreen(screen);
        this.oldContainer = oldContainer;
    }

    public int getIndex() {
        return getCellX();
    }

    public long getOldContainer() {
        return oldContainer;
    }
}
