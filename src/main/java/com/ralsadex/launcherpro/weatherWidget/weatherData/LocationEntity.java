/*
 * Holds a weather-service location parsed by WeatherApi. toString flattens the nested canonical
 * key and prints null when Details is absent.
 */
package com.ralsadex.launcherpro.weatherWidget.weatherData;

/**
 * A location of the weather service: {"Key", "LocalizedName", "Details": {"CanonicalLocationKey"}}.
 */
public class LocationEntity {
    public String Key;
    public String LocalizedName;
    public DetailsEntity Details;

    public static class DetailsEntity {
        public String CanonicalLocationKey;
    }

    @Override
    public String toString() {
        return "LocationEntity{Key=" + Key + ", LocalizedName=" + LocalizedName
                + ", CanonicalLocationKey=" + (Details == null ? null : Details.CanonicalLocationKey) + "}";
    }
}
