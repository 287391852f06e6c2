/*
 * Makes blocking HTTP GET calls to the weather service through one shared OkHttp client and turns
 * each JSON reply into entity objects with fastjson. Each public call builds its URL with url,
 * lang and encode. It fetches the body with get, which returns the text only for a 2xx reply, and
 * then maps that text with parse or parseArray. Every failure becomes a WeatherApiException whose
 * code tells the cause: "100" for an IO error, "101" for a body that is not valid JSON, and
 * otherwise the service's own error code or the HTTP status.
 */
package com.ralsadex.launcherpro.weatherWidget;


import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ralsadex.launcherpro.weatherWidget.weatherData.CurrentConditionEntity;
import com.ralsadex.launcherpro.weatherWidget.weatherData.ForecastEntity;
import com.ralsadex.launcherpro.weatherWidget.weatherData.LocationEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking calls to the weather service (run them off the main thread). Each is an HTTP GET whose
 * JSON reply is parsed with fastjson; a non-2xx reply, an IO error or bad JSON throws
 * WeatherApiException.
 */
public class WeatherApi {
    private static final String BASE_URL = "http://dataservice.accuweather.com/";
    /**
     * Appended as the first query parameter of every request URL.
     */
    private static final String API_KEY = "lp-weather-key";

    private static WeatherApi instance;

    private final OkHttpClient client = new OkHttpClient();

    public static class WeatherApiException extends Exception {
        public final String code;

        public WeatherApiException(String code, String message) {
            super("[" + code + "] " + message);
            this.code = code;
        }
    }

    /**
     * The context is not used. One instance serves every caller.
     */
    public static synchronized WeatherApi getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherApi();
        }
        return instance;
    }

    public LocationEntity searchByGeoPosition(double latitude, double longitude, String language)
            throws WeatherApiException {
        // The coordinates are joined as plain double text without encoding. For example, 48.2 and
        // 16.37 give "&q=48.2,16.37".
        return parse(get(url("locations/v1/cities/geoposition/search", "&q=" + latitude + "," + longitude
                + lang(language) + "&details=true")), LocationEntity.class);
    }

    public LocationEntity getLocationByKey(String key, String language) throws WeatherApiException {
        // The key is URL-encoded because it becomes a path segment.
        return parse(get(url("locations/v1/" + encode(key), lang(language) + "&details=true")),
                LocationEntity.class);
    }

    public List<CurrentConditionEntity> getCurrentConditions(String key, String language)
            throws WeatherApiException {
        // This endpoint answers with a JSON array, so the reply is parsed with parseArray instead
        // of parse.
        String json = get(url("currentconditions/v1/" + encode(key), lang(language) + "&details=false"));
        try {
            return JSON.parseArray(json, CurrentConditionEntity.class);
        } catch (JSONException e) {
            throw new WeatherApiException("101", "bad JSON: " + e.getMessage());
        }
    }

    public ForecastEntity getForecast(String key, String language) throws WeatherApiException {
        return parse(get(url("forecasts/v1/daily/1day/" + encode(key), lang(language) + "&metric=true")),
                ForecastEntity.class);
    }

    /**
     * The query must begin with "&" because the API key is already the first parameter. For
     * example, url("a/b", "&x=1") gives BASE_URL + "a/b?apikey=" + API_KEY + "&x=1".
     */
    private static String url(String path, String query) {
        return BASE_URL + path + "?apikey=" + API_KEY + query;
    }

    private static String lang(String language) {
        return "&language=" + encode(language);
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty string, so a null language still sends "&language=".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the JVM, so in practice this fallback is not reached.
            return value;
        }
    }

    private static <T> T parse(String json, Class<T> clz) throws WeatherApiException {
        try {
            return JSON.parseObject(json, clz);
        } catch (JSONException e) {
            throw new WeatherApiException("101", "bad JSON: " + e.getMessage());
        }
    }

    // Body of a 2xx reply; otherwise the service's {"Code","Message"} (or the HTTP status) is thrown.
    private String get(String url) throws WeatherApiException {
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            // The body is read before the status check so that the same text can serve as the
            // result or as the error message.
            String body = response.body().string();
            if (response.isSuccessful()) {
                return body;
            }
            String code = String.valueOf(response.code());
            String message = body;
            try {
                JSONObject error = JSON.parseObject(body);
                // Only a JSON object with a "Code" field replaces the HTTP status. In that case
                // its "Message" replaces the raw body.
                if (error != null && error.getString("Code") != null) {
                    code = error.getString("Code");
                    message = error.getString("Message");
                }
            } catch (JSONException e) {
                // not the service's error JSON: keep the HTTP status and raw body
            }
            throw new WeatherApiException(code, message);
        } catch (IOException e) {
            throw new WeatherApiException("100", e.getMessage());
        }
    }
}
