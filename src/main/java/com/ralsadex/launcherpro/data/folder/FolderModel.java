package com.ralsadex.launcherpro.data.folder;

/**
 * One row of the folders table. Its id is also the container of the items inside the folder.
 */
public class FolderModel {
    private final long id;
    private String title;
    private boolean changed;

    public FolderModel(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
