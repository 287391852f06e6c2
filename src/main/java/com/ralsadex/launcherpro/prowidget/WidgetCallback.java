package com.ralsadex.launcherpro.prowidget;

/**
 * Handed to a widget through ProWidgetCallbacks.setWidgetCallback; declares nothing yet.
 */
public interface WidgetCallback {
}
