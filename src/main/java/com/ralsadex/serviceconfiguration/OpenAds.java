package com.ralsadex.serviceconfiguration;

/**
 * Whether ads are switched on; "true" or "1" turns them on, anything else off.
 */
public class OpenAds extends AConfigurationValue<Boolean> {

    public static String getKey() {
        return ServicesConfigurationConstant.OPEN_ADS;
    }

    OpenAds(String key) {
        super(key);
    }

    @Override
    public Boolean parseValue(String value) {
        return "1".equals(value) || Boolean.parseBoolean(value);
    }
}
