package com.ralsadex.launcherpro.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Romanises names for sorting: each Chinese character becomes the first letter of its pinyin, any
 * other character is kept as it is.
 */
public class PinyinUtils {

    public static String getPinyin(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = c < 0x80 ? null : PinyinHelper.toHanyuPinyinStringArray(c);
            if (readings != null && readings.length > 0 && readings[0].length() > 0) {
                sb.append(readings[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
