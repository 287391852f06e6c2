/*
 * Static helpers for the weather widget. They map an icon code to a drawable, falling back to a
 * default, and turn a temperature string into rounded Celsius text. Two plain unit converters sit
 * beside them.
 */
package com.ralsadex.launcherpro.weatherWidget;

import android.content.Context;
import android.content.res.Resources;

import com.ralsadex.launcherpro.R;

public class WeatherUtils {
	public static final String UNIT_CELSIUS = "17";
	public static final String UNIT_FAHRENHEIT = "18";

	public static int getWeatherIconRes(Context context, String weatherIcon) {
		int id = R.drawable.weather_icon_7;
		try {
			Resources resources = context.getResources();
			// Builds the drawable name from the code, so "3" looks up weather_icon_3;
			// getIdentifier returns 0 when the name is absent, leaving the weather_icon_7
			// fallback.
			int resId = resources.getIdentifier("weather_icon_"+weatherIcon, "drawable", context.getPackageName());
			if (resId != 0) {
				id = resId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Output is always Celsius. For example, "50" with UNIT_FAHRENHEIT becomes 5*(50-32)/9 = 10
	 * and yields "10°C". An unknown unit, or text that does not parse, returns the input
	 * unchanged.
	 */
	public static String formatTemperature(String temperature, String unitType) {
		try {
			float temp = Float.parseFloat(temperature);
			int rounded;
			if (UNIT_CELSIUS.equals(unitType)) {
				rounded = Math.round(temp);
			} else if (UNIT_FAHRENHEIT.equals(unitType)) {
				rounded = Math.round(fahrenheitToCelsius(temp));
			} else {
				return temperature;
			}
			return rounded+"°C";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return temperature;
	}

	public static float fahrenheitToCelsius(float fahrenheit) {
		return 5*(fahrenheit-32)/9;
	}
	
	public static float celsiusToFahrenheit(float celsius) {
		return 9*celsius/5+32;
	}
}
