// Stand-in for the maker's hawk utility library: numeric helpers.
package com.ralsadex.hawk.util;

public class MathUtils {
    public static long clamp(long value, long min, long max) {
        return value < min ? min : (value > max ? max : value);
    }
}
