package com.ralsadex.launcherpro.common.manager;

/**
 * An overlay (an open Folder) that ActionCenter routes Back and Home to, and that the message bus
 * knows by its container type.
 */
public interface FolderCallback extends MessageHandler {
    boolean acceptsDrop();

    boolean acceptsDragEnter();

    /** Returns true when Back was consumed. */
    boolean onBackPressed();

    /** Closes the overlay; returns true when handled. */
    boolean dismiss();

    boolean isDropEnabled();

    boolean isDragEnabled();
}
