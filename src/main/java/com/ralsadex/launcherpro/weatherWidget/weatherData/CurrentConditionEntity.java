/*
 * Holds one element of the current-conditions array parsed by WeatherApi, with the temperature
 * nested two objects deep. toString prints the temperature as "value/unit", or null when either
 * nested object is missing.
 */
package com.ralsadex.launcherpro.weatherWidget.weatherData;

/**
 * Current conditions: {"EpochTime", "WeatherIcon", "WeatherText",
 * "Temperature": {"Metric": {"Value", "UnitType"}}}. Numbers are kept as their text.
 */
public class CurrentConditionEntity {
    public String EpochTime;
    public String WeatherIcon;
    public String WeatherText;
    public TemperatureEntity temperature;

    public static class TemperatureEntity {
        public ValueEntity metric;
    }

    public static class ValueEntity {
        public String Value;
        public String UnitType;
    }

    @Override
    public String toString() {
        // With Value "21" and UnitType "17", the temperature part reads "21/17".
        return "CurrentConditionEntity{EpochTime=" + EpochTime + ", WeatherIcon=" + WeatherIcon
                + ", WeatherText=" + WeatherText + ", Temperature="
                + (temperature == null || temperature.metric == null ? null
                        : temperature.metric.Value + "/" + temperature.metric.UnitType) + "}";
    }
}
