/*
 * Turns a raw configuration string into a whole number of days in the range 1 to 30. Empty,
 * non-numeric or out-of-range input falls back to 7.
 */
package com.ralsadex.serviceconfiguration;

import android.text.TextUtils;

/**
 * @Description : 配置拉取间隔（天）
 */
public class ConfigurationUpdateCycle extends AConfigurationValue<Integer> {

    private static final int MIN_DAY = 1;
    private static final int MAX_DAY = 30;
    private static final int DEFAULT_DAY = 7;

    public static String getKey() {
        return ServicesConfigurationConstant.CONFIGURATION_UPDATE_CYCLE;
    }

    ConfigurationUpdateCycle(String key) {
        super(key);
    }

    @Override
    public Integer parseValue(String value) {
        int result = DEFAULT_DAY;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Both failure paths meet here. For example, "45" parses to 45, fails the 1 to 30 check
        // and becomes 7, while "abc" throws and keeps the default 7, which passes the check
        // unchanged.
        return correctValid(result);
    }

    private int correctValid(int value) {
        if (value < MIN_DAY || value > MAX_DAY) {
            return DEFAULT_DAY;
        }
        return value;
    }
}
