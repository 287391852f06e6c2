/*
 * Holds a daily forecast parsed by WeatherApi. Its nested types are plain fields that fastjson
 * fills, and the toString methods format them for logs.
 */
package com.ralsadex.launcherpro.weatherWidget.weatherData;

import java.util.List;

/**
 * A daily forecast: {"Headline": {"Text"}, "DailyForecasts": [{"EpochDate",
 * "Temperature": {"Minimum": {"Value", "Unit"}, "Maximum": {"Value", "Unit"}}}]}.
 */
public class ForecastEntity {
    public HeadlineEntity Headline;
    public List<DailyEntity> DailyForecasts;

    public static class HeadlineEntity {
        public String Text;
    }

    public static class DailyEntity {
        public String EpochDate;
        public RangeEntity Temperature;

        @Override
        public String toString() {
            // ValueEntity.toString joins value and unit without a space. For example, a minimum of
            // "3","C" and a maximum of "9","C" print "3C..9C".
            return "{EpochDate=" + EpochDate + ", Temperature=" + (Temperature == null ? null
                    : Temperature.Minimum + ".." + Temperature.Maximum) + "}";
        }
    }

    public static class RangeEntity {
        public ValueEntity Minimum;
        public ValueEntity Maximum;
    }

    public static class ValueEntity {
        public String Value;
        public String Unit;

        @Override
        public String toString() {
            // Prints "nullnull" when both fields are missing.
            return Value + Unit;
        }
    }

    @Override
    public String toString() {
        // DailyForecasts prints through List.toString, which calls DailyEntity.toString for each
        // element.
        return "ForecastEntity{Headline=" + (Headline == null ? null : Headline.Text)
                + ", DailyForecasts=" + DailyForecasts + "}";
    }
}
