package com.ralsadex.settings;

/**
 * Thrown when a setting cannot be read or written.
 */
public class SettingStoreException extends Exception {
    public SettingStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
