// Stand-in for the maker's hawk utility library: device switches.
package com.ralsadex.hawk.util;

public class SystemConfig {
    /** Status bar hiding goes through system UI flags (true) rather than FLAG_FULLSCREEN. */
    public static boolean useSystemUiFlags = true;
}
