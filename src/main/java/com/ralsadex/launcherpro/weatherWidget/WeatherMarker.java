/*
 * Empty marker interface that declares no methods or constants.
 */
package com.ralsadex.launcherpro.weatherWidget;

public interface WeatherMarker {
}
