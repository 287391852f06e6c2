package com.ralsadex.serviceconfiguration;

import java.lang.reflect.Constructor;

/**
 * Turns a raw key/value pair into the registered AConfigurationValue, keeps it in
 * ServiceConfiguration and stores the raw string. Unregistered keys are ignored.
 */
class ConfigurationAnalysis {

    static void addServicesConfiguration(String key, String value) {
        ServiceConfiguration configuration = ServiceConfiguration.getInstance();
        Class<?> clazz = configuration.getClass(key);
        if (clazz == null) {
            return;
        }
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            AConfigurationValue<?> conversion = (AConfigurationValue<?>) constructor.newInstance(key);
            conversion.setValue(value);
            configuration.addValue(key, conversion);
            ServiceConfigurationProvider.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
