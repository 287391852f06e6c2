// Stand-in for the maker's hawk utility library: string helpers.
package com.ralsadex.hawk.util;

public class TextUtil {
    /** Null-safe equality: two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
