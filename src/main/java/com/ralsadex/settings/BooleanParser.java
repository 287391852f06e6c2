package com.ralsadex.settings;

/**
 * Reads a stored "true"/"false" setting; null or anything else is false.
 */
public class BooleanParser {
    public static boolean parse(String value) {
        return Boolean.parseBoolean(value);
    }
}
