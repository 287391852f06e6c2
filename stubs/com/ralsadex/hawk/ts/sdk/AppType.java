// Stand-in for the maker's theme SDK: the system apps a theme may give special icons.
package com.ralsadex.hawk.ts.sdk;

public enum AppType {
    DIALER("dialer"), MMS("mms"), CONTACTS("contacts"), CAMERA("camera"), SETTING("setting");

    private final String key;

    AppType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
