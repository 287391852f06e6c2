package com.ralsadex.settings;

/**
 * Thrown when the settings are used before SettingsInit.init ran.
 */
public class SettingsInitException extends Exception {
    public SettingsInitException(String message) {
        super(message);
    }
}
