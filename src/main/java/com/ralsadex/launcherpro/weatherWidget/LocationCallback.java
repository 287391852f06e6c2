/*
 * Callback contract for a location lookup: start, stop, release and update requests, plus result,
 * coordinate-change and error reports.
 */
package com.ralsadex.launcherpro.weatherWidget;

import com.ralsadex.launcherpro.weatherWidget.weatherData.LocationEntity;

public interface LocationCallback {

	void startLocating();

	void stopLocating();

	void release();

	void requestUpdate();

	void onLocationResult(LocationEntity entity);

	void onLocationChanged(double latitude, double longitude);

	void onLocationError(int errorCode);
}
