/*
 * Typed configuration value for the update interval, built through its key constructor and filled
 * by parseValue.
 */
package com.ralsadex.serviceconfiguration;

import android.text.TextUtils;

/**
 * Days between two automatic update checks; a missing, non-numeric or non-positive value gives 1.
 */
public class UpdateCycle extends AConfigurationValue<Integer> {
    public static final int DEFAULT_DAY = 1;

    public static String getKey() {
        return ServicesConfigurationConstant.UPDATE_CYCLE;
    }

    UpdateCycle(String key) {
        super(key);
    }

    @Override
    public Integer parseValue(String value) {
        int result = DEFAULT_DAY;
        if (!TextUtils.isEmpty(value)) {
            try {
                // trim lets " 3 " parse as 3; "3.5" or "abc" throws and keeps DEFAULT_DAY.
                result = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Catches parsed values below 1 as well, e.g. "0" or "-2" both give 1.
        return result < 1 ? DEFAULT_DAY : result;
    }
}
