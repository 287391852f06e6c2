package com.ralsadex.tw.tw;

import java.util.ArrayList;

/**
 * A slash-separated path such as "/twevent/image/1". Two paths are equal when their strings are.
 */
public class TWPath {

    private final String mPath;
    private final String[] mSegments;

    public TWPath(String path) {
        mPath = path;
        mSegments = split(path);
    }

    /**
     * "/a/b/c" gives {"a", "b", "c"}; empty pieces (leading, trailing or doubled slashes) are
     * dropped, so "/" gives an empty array.
     */
    public static String[] split(String path) {
        ArrayList<String> segments = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i <= path.length(); i++) {
            if (i == path.length() || path.charAt(i) == '/') {
                if (i > start) {
                    segments.add(path.substring(start, i));
                }
                start = i + 1;
            }
        }
        return segments.toArray(new String[segments.size()]);
    }

    public String[] split() {
        return mSegments;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TWPath && mPath.equals(((TWPath) o).mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }

    @Override
    public String toString() {
        return mPath;
    }
}
