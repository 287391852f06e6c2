package com.ralsadex.serviceconfiguration;

/**
 * One configuration entry: a subclass turns the raw server string into its typed value.
 */
public abstract class AConfigurationValue<T> {
    protected final String key;
    private T value;

    AConfigurationValue(String key) {
        this.key = key;
    }

    public abstract T parseValue(String value);

    void setValue(String raw) {
        value = parseValue(raw);
    }

    public T getValue() {
        return value;
    }
}
