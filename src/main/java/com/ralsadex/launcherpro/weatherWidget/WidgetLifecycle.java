package com.ralsadex.launcherpro.weatherWidget;

/**
 * All three hooks take no arguments and return void, unlike the same-named methods in
 * ProWidgetCallbacks.
 */
public interface WidgetLifecycle {

	public void getVersion();

	public void getContentView();	

	public void onStop();
}
