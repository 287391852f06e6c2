package com.ralsadex.tw.tw.theme.local;

/**
 * Created once per theme store process by TWEnvHelp.initEnv and handed out by its getter.
 */
public class LocalThemeUpdateHelper {
}
