// Stand-in for gallery3d's disk LRU cache (shrunk name a_2); hands on to
// com.jakewharton.disklrucache.DiskLruCache.
package com.android.gallery3d.util;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class a_2 {

    private final DiskLruCache cache;

    private a_2(DiskLruCache cache) {
        this.cache = cache;
    }

    /** Opens (or creates) the cache in dir, holding at most maxSize bytes. */
    public static a_2 a(File dir, int appVersion, int valueCount, long maxSize) throws IOException {
        return new a_2(DiskLruCache.open(dir, appVersion, valueCount, maxSize));
    }
}
