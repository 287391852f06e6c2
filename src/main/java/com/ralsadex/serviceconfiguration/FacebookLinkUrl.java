package com.ralsadex.serviceconfiguration;

/**
 * Facebook page opened from About; null when the server sends none.
 */
public class FacebookLinkUrl extends AConfigurationValue<String> {

    public static String getKey() {
        return ServicesConfigurationConstant.FACKBOOK_URL;
    }

    FacebookLinkUrl(String key) {
        super(key);
    }

    @Override
    public String AnalysisValue(String value) {
        return value;
    }
}
