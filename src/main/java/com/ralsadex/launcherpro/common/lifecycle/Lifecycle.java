package com.ralsadex.launcherpro.common.lifecycle;

/**
 * A part that frees what it holds when the launcher tears it down (GLView's cleanup() satisfies it).
 */
public interface Lifecycle {
    void cleanup();
}
