package com.ralsadex.serviceconfiguration;

/**
 * Facebook page opened from About; null when the server sends none.
 */
public class FacebookLinkUrl extends AConfigurationValue<String> {

    public static String getKey() {
        return ServicesConfigurationConstant.FACEBOOK_URL;
    }

    FacebookLinkUrl(String key) {
        super(key);
    }

    @Override
    public String parseValue(String value) {
        return value;
    }
}
