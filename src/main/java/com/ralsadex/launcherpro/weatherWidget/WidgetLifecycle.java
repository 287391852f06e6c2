package com.ralsadex.launcherpro.weatherWidget;

/**
 * Callbacks of the city and weather request: all its data loaded, timed out, or stopped.
 */
public interface WidgetLifecycle {

	public void onCityDataLoaded();

	public void onCityDataTimeout();	

	public void onStop();
}
