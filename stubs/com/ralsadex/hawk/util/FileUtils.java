// Stand-in for the maker's hawk utility library: file helpers.
package com.ralsadex.hawk.util;

import java.io.File;

public class FileUtils {

    /** Length of a file, or the total of the files under a directory; 0 if it does not exist. */
    public static long getFileSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** Deletes a file, or a directory with everything under it; false if it was not removed. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
