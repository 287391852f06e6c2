package com.ralsadex.serviceconfiguration;

/**
 * Google+ page opened from About; null when the server sends none.
 */
public class GooglePlusUrl extends AConfigurationValue<String> {

    public static String getKey() {
        return ServicesConfigurationConstant.GOOGLE_ADD;
    }

    GooglePlusUrl(String key) {
        super(key);
    }

    @Override
    public String parseValue(String value) {
        return value;
    }
}
