/*
 * Keeps every registered weather widget supplied with current weather by going from a device
 * location fix to a city lookup, a current-conditions query and a locale-keyed preference cache.
 * startLocating arms a 60-second timeout and a 15-second fallback that asks a server for
 * coordinates. Whichever of the location listener or the server answers first calls
 * requestWeatherAt, which stops locating and starts a GetCityTask whose result fills the shared
 * location and condition fields, updates the widgets, is saved, and schedules the next Timer
 * refresh. Failures and timeouts feed three separate counters that space out retries. All posted
 * work runs through one main-looper Handler, and the manager is a lazily created singleton that is
 * released when its last widget is destroyed.
 */
package com.ralsadex.launcherpro.weatherWidget;


import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.graphics.engine.util.Log;
import com.ralsadex.launcherpro.common.util.NetworkUtils;
import com.ralsadex.launcherpro.prefs.PrefsHelper;
import com.ralsadex.launcherpro.weatherWidget.WeatherApi.WeatherApiException;
import com.ralsadex.launcherpro.weatherWidget.weatherData.CurrentConditionEntity;
import com.ralsadex.launcherpro.weatherWidget.weatherData.ForecastEntity;
import com.ralsadex.launcherpro.weatherWidget.weatherData.LocationEntity;
import com.ralsadex.launcherpro.weatherWidget.weatherData.ServerCoordinateEntity;
import com.ralsadex.mie.launcher.basehttp.PayloadCipher;
import com.ralsadex.mie.launcher.basehttp.ResponseDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WeatherViewManager {

    private static final String TAG = "WeatherViewManager"; // 调试用的Tag
    private static final boolean LOG_ENABLED = true; // 是否为debug模式,
                                                     // 意味着是否打印log

    private static final int LOCATION_TIMEOUT_MS = 60000;
    /**
     * Time allowed for the weather lookup started in requestWeatherAt before cityTimeoutTask
     * fires; retries posted by retryCity run inside this same window because nothing re-arms it.
     */
    private static final int REQUEST_TIMEOUT_MS = 60000;
    /**
     * Delay after startLocating before the server coordinate lookup is tried, so a device fix gets
     * the first 15 of the 60 seconds.
     */
    private static final int LOCATION_FALLBACK_DELAY_MS = 15000;
    /**
     * Base unit for the 1.5 to 2.5 hour refresh delay and for the 6 and 24 hour cache age limits
     * in loadCachedWeather.
     */
    private static final int ONE_HOUR_MS = 1000 * 60 * 60;

    /**
     * The JSON answer carries a status and an encoded, encrypted coordinate payload, which
     * GetCoordinateTask.onPostExecute unpacks.
     */
    private static final String SERVER_COORDINATE_URL = "http://launcher-test.example/tlauncher-api/api/getlocation";

    /**
     * Preference key suffixes; updateWeather and loadCachedWeather prefix each one with the
     * current locale and a dash, e.g. en_US-temp_value, so each locale keeps its own cache.
     */
    private static final String KEY_EPOCH_TIME = "epoch_time";
    private static final String KEY_LOCALIZED_NAME = "localized_name";
    private static final String KEY_WEATHER_ICON = "weather_icon";
    private static final String KEY_WEATHER_TEXT = "weather_text";
    private static final String KEY_TEMP_VALUE = "temp_value";
    /**
     * Map keys that GetCityTask uses both to fill its result map and, through requiredEntityKeys,
     * to decide which data to fetch and require.
     */
    private static final String KEY_LOCATION_ENTITY = "LocationEntity";
    private static final String KEY_CURRENT_CONDITION_LIST = "CurrentConditionEntity_List";
    private static final String KEY_FORECAST_ENTITY = "ForecastEntity";

    /**
     * Created by getInstance and cleared by release, or by removeWidget when no widgets remain, so
     * a later getInstance builds a fresh manager.
     */
    private static WeatherViewManager instance;

    private Context context;
    private LocationManager locationManager;
    private Handler handler;

    /**
     * Set only when KEY_FORECAST_ENTITY is in requiredEntityKeys; the constructor does not add
     * that key, so this stays null and updateWeather passes null to the widgets.
     */
    private ForecastEntity forecast; // 天气预报
    private LocationEntity location; // 定位位置(不一定是城市)
    private List<CurrentConditionEntity> currentConditions; // 实时天气

    /**
     * In-memory copy of the last shown values, set together by updateWeather or loadCachedWeather;
     * EpochTime is in seconds.
     */
    private Long lastEpochTime;
    private String localizedName;
    private String weatherIcon;
    private String weatherText;
    private String tempValue;

    /**
     * addWidget ignores duplicates, and release runs only when the last widget is removed with
     * destroy set.
     */
    private List<WeatherWidget> widgets = new ArrayList<WeatherWidget>();

    /**
     * Set during the first widget's setup and cleared by release, so the next first widget
     * registers the receiver and the refresh timer again.
     */
    private boolean initialized = false;
    /**
     * Each task's constructor cancels the task stored here and stores itself, so only one task of
     * each kind is tracked.
     */
    private GetCityTask cityTask;
    private GetCoordinateTask coordinateTask;

    /**
     * Attempt counters for server coordinate lookups (retryCoordinate) and city lookups
     * (retryCity); each gives up after its fourth retry and resets to zero.
     */
    private int coordinateRetryCount = 0;
    private int cityRetryCount = 0;

    /**
     * Counts consecutive location or lookup timeouts for scheduleLocationRetry; onCityDataLoaded
     * clears it.
     */
    private int cityDataFailCount = 0;
    private TimeChangeReceiver timeReceiver;
    /**
     * Entity kinds a GetCityTask must fetch and return for its result to count as complete.
     */
    private List<String> requiredEntityKeys = new ArrayList<String>();

    /**
     * A cancelled Timer cannot schedule again, so scheduleRefresh replaces both timer and task
     * each time; the task runs on the timer's own thread, not the main looper.
     */
    private Timer timer = new Timer();
    /**
     * scheduleRefresh cancels and replaces this task before anything is scheduled, so only the
     * task it builds is ever run by the timer.
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            startLocating();
            if (LOG_ENABLED) {
                Log.i(TAG, " timerTask run. ");
                writeLog("timerTask run", null);
            }
        }
    };

    // 获取位置信息的执行步骤
    public enum LocationState {
        /**
         * startLocating sets this to block overlapping attempts; requestWeatherAt sets init again,
         * so only the first caller during an attempt has any effect.
         */
        locationing, // GPS定位， 网络运行商定位
        init
    };

    // 实时状态标识
    public LocationState state = LocationState.init;

    /**
     * Hooks fired at stages of a location attempt; three of them act: stopLocating clears the
     * coordinate retry counter, requestUpdate schedules a delayed retry, and onLocationChanged
     * forwards coordinates.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void startLocating() {

        }

        @Override
        public void onLocationResult(LocationEntity location) {
        }

        @Override
        public void stopLocating() {
            coordinateRetryCount = 0;
        }

        @Override
        public void onLocationError(int error) {
        }

        @Override
        public void release() {
        }

        // 定位超时, 延时重试
        @Override
        public void requestUpdate() {
            // Called only from locationTimeoutTask, which also covers coordinateFallbackTask's
            // no-network case.
            Log.i(TAG, " 定位超时, 延时请求. onTimeout. mGetCityDataFailTimes = "
                    + cityDataFailCount);
            writeLog("定位超时, 延时请求. onTimeout. mGetCityDataFailTimes = "
                    + cityDataFailCount, null);
            scheduleLocationRetry();
        }

        @Override
        public void onLocationChanged(double latitude, double longitude) {
            // Packed as {latitude, longitude}, the order requestWeatherAt reads back; both the
            // device listener and the server lookup arrive here with isRetry true.
            double[] latitudeAndLongitude = new double[] { latitude, longitude };
            requestWeatherAt(latitudeAndLongitude, true);
        }
    };

    /**
     * Outcome hooks for the weather lookup: a complete load clears both counters and the pending
     * timeout, and a timeout drops the running task and schedules a new location attempt.
     */
    WidgetLifecycle cityCallback = new WidgetLifecycle() {

        @Override
        public void onStop() {

        }

        @Override
        public void onCityDataLoaded() {
            // Clearing the count makes the next failure start again at the one-minute step of
            // scheduleLocationRetry.
            cityDataFailCount = 0;
            cityRetryCount = 0;
            handler.removeCallbacks(cityTimeoutTask);
        }

        @Override
        public void onCityDataTimeout() {
            cityRetryCount = 0;
            // Only the tracked task is cancelled; a GetCityTask already posted by retryCity can
            // still start later.
            if (cityTask != null) {
                cityTask.cancel(true);
                cityTask = null;
            }
            Log.i(TAG,
                    " 获取天气的请求任务超时, 延时请求. onTimeout. mGetCityDataFailTimes = "
                            + cityDataFailCount);
            writeLog("获取天气的请求任务超时, 延时请求. onTimeout. mGetCityDataFailTimes = "
                    + cityDataFailCount, null);
            scheduleLocationRetry();
        }
    };

    /**
     * Runs LOCATION_FALLBACK_DELAY_MS after startLocating, at once when no provider is on or
     * permission is missing, or after a retryCoordinate delay; without network it ends the attempt
     * the same way the 60-second timeout does.
     */
    private Runnable coordinateFallbackTask = new Runnable() {
        @Override
        public void run() {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Log.d(TAG, "开始服务器IP辅助定位");
                // The constructor registers the new task as coordinateTask, cancelling any earlier
                // one.
                new GetCoordinateTask().execute();
            } else {
                Log.d(TAG, "无可用网络（等同于超时）");
                handler.post(locationTimeoutTask);
            }
        }
    };

    /**
     * Ends an attempt that produced no coordinates: requestUpdate schedules the next one through
     * scheduleLocationRetry, then resetLocating returns state to init, removes the listener and
     * clears the pending fallback.
     */
    private Runnable locationTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "定位超时");
            locationCallback.requestUpdate();
            resetLocating();
        }
    };

    /**
     * Fires when no complete result arrived within REQUEST_TIMEOUT_MS, including after
     * onPostExecute returned early on a missing entity, since only onCityDataLoaded and release
     * remove it.
     */
    private Runnable cityTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "获取天气信息超时");
            cityCallback.onCityDataTimeout();
        }
    };

    /**
     * Registered from a runnable on the main-looper handler, so fixes arrive on the main thread;
     * every fix is forwarded, and requestWeatherAt ignores any after the first because state is
     * already init.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                Log.i(TAG, "GPS定位成功. latitude = " + location.getLatitude() + " longitude = " + location.getLongitude());
                locationCallback.onLocationChanged(location.getLatitude(), location.getLongitude());
            } else {
                Log.w(TAG, "location null ");
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.w(TAG, "onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.w(TAG, "onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.w(TAG, "onProviderDisabled");
        }
    };

    /**
     * The handler is tied to the main looper, so timeouts, retries and task starts posted from the
     * timer or background threads all run on the main thread; only location and current conditions
     * are required, so no forecast is fetched.
     */
    public WeatherViewManager(Context c) {
        this.context = c;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        handler = new Handler(Looper.getMainLooper()); // 确保主线程

        requiredEntityKeys.add(KEY_LOCATION_ENTITY);
        requiredEntityKeys.add(KEY_CURRENT_CONDITION_LIST);

        writeLog(" WeatherViewManager Init ==================", null);
    }

    /**
     * Not synchronized; the first caller's Context is kept and later arguments are ignored until
     * instance is cleared.
     */
    public static WeatherViewManager getInstance(Context c) {
        if (instance == null) {
            instance = new WeatherViewManager(c);
        }

        return instance;
    }

    /**
     * The first widget triggers setup: a fresh manager registers the time receiver, shows or
     * refreshes cached weather and starts the refresh timer, while an initialized one only reloads
     * the cache; any further widget just receives the in-memory values and a time update.
     */
    public void addWidget(WeatherWidget view) {
        if (!widgets.contains(view)) {
            widgets.add(view);
            Log.d(TAG, " addWeatherWidget widgetList.size() = " + widgets.size());

            if (widgets.size() == 1 && !initialized) {
                registerTimeReceiver();
                loadCachedWeather();
                initialized = true;
                scheduleRefresh();
            } else if (widgets.size() == 1 && initialized) {
                loadCachedWeather();
            } else {
                pushCachedWeather();
                updateWidgetsTime(true);
            }
        }
    }

    /**
     * Called on first setup and after every successful updateWeather, so each success pushes the
     * next timed refresh further out.
     */
    private void scheduleRefresh() {
        // The delay is 1.5 to 2.5 hours; e.g. Math.random() = 0.2 gives 1.7 × 3,600,000 =
        // 6,120,000 ms, about 102 minutes.
        long alarmTime = (long) ((Math.random() + 1.5) * ONE_HOUR_MS);
        refreshTask.cancel();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                if (LOG_ENABLED) {
                    Log.i(TAG, " timerTask run. ");
                    writeLog("timerTask run", null);
                }

                startLocating();
            }
        };

        // The old timer is discarded along with its pending task, so at most one refresh is
        // queued; this also replaces the timer that release cancelled.
        timer.cancel();
        timer = new Timer();
        timer.schedule(refreshTask, alarmTime);
    }

    /**
     * With an empty list and destroy unset, only the singleton reference is dropped; otherwise the
     * widget is removed, and resources are freed only when destroy is set and it was the last one.
     */
    public void removeWidget(WeatherWidget view, boolean destroy) {
        if (widgets.size() == 0 && !destroy) {
            instance = null;
            return;
        } else if (widgets.contains(view)) {
            widgets.remove(view);
            Log.d(TAG, " after delete, widgetList.size() is " + widgets.size());
            if (destroy && widgets.size() == 0) { // 天气插件实体为空就释放资源
                release();
            }
        }
    }

    /**
     * Stops what the manager started: both tasks, every pending handler runnable, the refresh
     * timer, location updates and the time receiver; it then clears the singleton so getInstance
     * creates a new manager.
     */
    public void release() {
        Log.i(TAG, " release() ");
        if (coordinateTask != null) {
            coordinateTask.cancel(true);
            coordinateTask = null;
        }
        if (cityTask != null) {
            cityTask.cancel(true);
            cityTask = null;
        }

        handler.removeCallbacks(coordinateFallbackTask);
        handler.removeCallbacks(locationTimeoutTask);
        handler.removeCallbacks(cityTimeoutTask);
        // Also drops a pending location retry (scheduleLocationRetry).
        handler.removeCallbacksAndMessages(null);

        // No new timer is made here; scheduleRefresh creates one when a widget sets up again.
        timer.cancel();

        unregisterLocationListener();
        unregisterTimeReceiver();
        initialized = false;
        instance = null;
    }

    /**
     * Backs off after a timeout: failure counts 1 and 2 wait 1 minute, 3 waits 10, 4 waits 30, and
     * a fifth failure resets the count and schedules nothing. For count 3 the delay is 10 × 60 ×
     * 1000 = 600,000 ms. The runnable is anonymous, so only removeCallbacksAndMessages in release
     * drops it.
     */
    private void scheduleLocationRetry() {
        int delay = 0;
        cityDataFailCount++;
        if (cityDataFailCount == 1 || cityDataFailCount == 2) {
            // retry by 1 mins
            delay += 1;
        } else if (cityDataFailCount == 3) {
            // retry by 10 mins
            delay += 10;
        } else if (cityDataFailCount == 4) {
            // retry by 30 mins
            delay += 30;
        } else {
            cityDataFailCount = 0;
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLocating();
            }
        }, delay * 60 * 1000);
    }

    /**
     * Starts one location attempt, from the main thread or the timer thread, and registers the
     * listener on the main looper. The fused provider is used if enabled; otherwise network and
     * GPS are each used when enabled, and the server lookup is queued at once when neither is.
     */
    public void startLocating() {
        // A call during an attempt is dropped, so timer runs and retries never stack a second
        // attempt.
        if (state == LocationState.locationing) {
            return;
        }
        Log.d(TAG, "开始定位");

        // Removing before posting leaves exactly one pending timeout and one fallback.
        handler.removeCallbacks(locationTimeoutTask);
        handler.postDelayed(locationTimeoutTask, LOCATION_TIMEOUT_MS);

        handler.removeCallbacks(coordinateFallbackTask);
        handler.postDelayed(coordinateFallbackTask, LOCATION_FALLBACK_DELAY_MS);

        if (state != LocationState.locationing) {
            state = LocationState.locationing;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    locationCallback.startLocating();
                    try {
                        // FUSED_PROVIDER是融合了多种定位服务的最优选择GLONASS/GPS/网络定位/WPS/电子围栏定位
                        if (locationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER)) {
                            // minTime 0 and minDistance 5000 metres; the first fix ends the
                            // attempt anyway, because requestWeatherAt unregisters the listener.
                            locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, 0,
                                    5000f, locationListener);
                            Log.d(TAG, "  FUSED_PROVIDER");
                        }
                        else {
                            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
                                        5000f, locationListener);
                                Log.d(TAG, "  NETWORK_PROVIDER");
                            }
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
                                        5000f, locationListener);
                                Log.d(TAG, "  GPS_PROVIDER");
                            }
                            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                                    && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                // 两个都没有开启,也得联网获取天气
                                handler.removeCallbacks(coordinateFallbackTask);
                                // With no device provider, the 15-second wait is skipped and the
                                // server lookup is queued now.
                                handler.post(coordinateFallbackTask);
                            }
                        }
                    } catch (SecurityException e) {
                        // Missing location permission falls back to the server lookup in the same
                        // way.
                        Log.e(TAG, "SecurityException requestLocationUpdates error : " + e.getMessage());
                        // 利用服务器端IP来获取经纬度
                        handler.removeCallbacks(coordinateFallbackTask);
                        handler.post(coordinateFallbackTask);
                    }
                }
            });
        }
    }

    // 定位到指定位置
    private void requestWeatherAt(double[] latitudeAndLongitude, boolean isRetry) {
        // Acts only while state is not init, so the first fix or server answer wins and later ones
        // return here. With coordinates it starts the weather lookup; with null (resetLocating) it
        // only stops. In both cases it cancels the coordinate task, removes the listener and
        // clears the fallback and location timeout.
        if (state != LocationState.init) {
            state = LocationState.init;
            locationCallback.stopLocating();
            if (latitudeAndLongitude != null) {
                locationCallback.release();
                // A locale string such as en_US, passed to every weather API call and later used
                // as the cache key prefix.
                String language = context.getResources().getConfiguration().locale.toString();
                Log.d(TAG, "language = " + language + " latitude = " + latitudeAndLongitude[0] + " longitude = " + latitudeAndLongitude[1]);
                // Posted before the task starts, so a request that hangs still ends in
                // onCityDataTimeout.
                handler.postDelayed(cityTimeoutTask, REQUEST_TIMEOUT_MS);
                new GetCityTask(latitudeAndLongitude[0], latitudeAndLongitude[1], language, isRetry).execute();
            }

            if (coordinateTask != null) {
                coordinateTask.cancel(true);
                coordinateTask = null;
            }
            unregisterLocationListener();
            handler.removeCallbacks(coordinateFallbackTask);
            handler.removeCallbacks(locationTimeoutTask);
        }
    }

    /**
     * Spaces server coordinate retries at 0, 5, 10 and 15 seconds for counts 1 to 4; a fifth call
     * resets the count and stops. It is called from doInBackground, and the handler post moves the
     * restart to the main thread. Cancelling the calling task makes AsyncTask run onCancelled
     * instead of its onPostExecute, so coordinateTask is cleared here. The 60-second location
     * timeout stays armed across these retries.
     */
    private void retryCoordinate() {

        Log.i(TAG, "redoGetCoordinateTask");
        writeLog("redoGetCoordinateTask", null);
        int delay = 0;

        coordinateRetryCount++;
        if (coordinateRetryCount == 1) {
            delay += 0;
        } else if (coordinateRetryCount == 2) {
            delay += 5;
        } else if (coordinateRetryCount == 3) {
            delay += 10;
        } else if (coordinateRetryCount == 4) {
            delay += 15;
        } else {
            coordinateRetryCount = 0;
            return;
        }

        handler.removeCallbacks(coordinateFallbackTask);
        handler.postDelayed(coordinateFallbackTask, delay * 1000); // 秒

        if (coordinateTask != null) {
            coordinateTask.cancel(true);
            coordinateTask = null;
        }
    }

    /**
     * Spaces city lookup retries at 2, 6, 10 and 20 seconds for counts 1 to 4; e.g. two failures
     * wait 2 and then 6 seconds. A fifth call resets the count and stops. The new GetCityTask is
     * always started from the main handler, and cancelling the tracked task keeps its result from
     * being delivered.
     */
    private void retryCity(final double latitude, final double longitude, final String language,
            final boolean isRetry) {
        Log.i(TAG, "redoGetCityTask");
        writeLog("redoGetCityTask", null);

        cityRetryCount++;
        int delay = 0;

        if (cityRetryCount == 1) {
            delay += 2;
        } else if (cityRetryCount == 2) {
            delay += 6;
        } else if (cityRetryCount == 3) {
            delay += 10;
        } else if (cityRetryCount == 4) {
            delay += 20;
        } else {
            cityRetryCount = 0;
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetCityTask(latitude, longitude, language, isRetry).execute();
            }
        }, delay * 1000);

        if (cityTask != null) {
            cityTask.cancel(true);
            cityTask = null;
        }
    }

    /**
     * Stops the current attempt without coordinates; used by locationTimeoutTask.
     */
    public void resetLocating() {
        requestWeatherAt(null, false);
    }

    /**
     * A SecurityException is logged and ignored, so release and requestWeatherAt carry on.
     */
    private void unregisterLocationListener() {
        try {
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException e) {
            Log.w(TAG, "removeLocationUpdateListener error : " + e.getMessage());
        }
    }

    // 服务端辅助定位
    private class GetCoordinateTask extends AsyncTask<Void, Void, ServerCoordinateEntity> {

        /**
         * Cancels any running server lookup, so only the newest one can deliver coordinates.
         */
        public GetCoordinateTask() {
            if (coordinateTask != null) {
                coordinateTask.cancel(true);
            }

            coordinateTask = this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ServerCoordinateEntity doInBackground(Void... voids) {
            // A WeatherApiException schedules a retry and yields null; a non-success HTTP status
            // or unparsable JSON also yields null but schedules no retry.
            ServerCoordinateEntity result = null;
            try {
                result = fetchEntity(SERVER_COORDINATE_URL, ServerCoordinateEntity.class);
            } catch (WeatherApiException e) {
                e.printStackTrace();
                retryCoordinate();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ServerCoordinateEntity serverCoordinateEntity) {
            super.onPostExecute(serverCoordinateEntity);
            // Status 0 marks success; any other status or a null result is only logged, and the
            // pending 60-second location timeout then ends the attempt.
            if (serverCoordinateEntity == null || serverCoordinateEntity.getStatus() != 0) {
                Log.i(TAG, "serverCoordinateEntity null or request fail.(maybe no Internet) ");
            } else {
                // 数据解码处理
                byte[] decoded = ResponseDecoder.decode(serverCoordinateEntity.getData());
                // The decoded data is decrypted with the shared cipher key and parsed into
                // DataEntity; a failure here is only printed, and coordinates are forwarded only
                // when getDataEntity returns non-null.
                try {
                    byte[] decrypted = PayloadCipher.decrypt(decoded, PayloadCipher.KEY);
                    serverCoordinateEntity.setDataEntity(JSON.parseObject(new String(decrypted),
                            ServerCoordinateEntity.DataEntity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "服务器辅助IP定位的经纬度获取并解析成功 : " + serverCoordinateEntity.toString());
                if (serverCoordinateEntity.getDataEntity() != null) {
                    locationCallback.onLocationChanged(serverCoordinateEntity.getDataEntity().latitude,
                            serverCoordinateEntity.getDataEntity().longitude);
                }
            }
            coordinateTask = null;
        }
    }

    /**
     * A blocking OkHttp GET parsed with fastjson into clz, called only from doInBackground.
     * Returns null for a non-2xx response, unparsable JSON or a main-thread call, and turns an
     * IOException into WeatherApiException with code 100, the only case callers retry on.
     */
    private <T> T fetchEntity(String url, Class<T> clz)
            throws WeatherApiException {
        OkHttpClient client = new OkHttpClient();
        T entity = null;
        final Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                String jsonStr = response.body().string();
                entity = JSON.parseObject(jsonStr, clz);
                if (entity != null) {
                    Log.w("dbg5", " entity(Coordinate) = " + entity.toString());
                } else {
                    Log.e("dbg5", "entity null ");
                }
            }
        } catch (IOException e) {
            Log.e("dbg5",
                    "IOException (map be no Internet) (request For Coordinate) : " + e.toString());
            writeLog("IOException (map be no Internet) (request For Coordinate) : " + e.toString(),
                    null);
            throw new WeatherApiException("100", e.getMessage());
        } catch (NetworkOnMainThreadException e) {
            Log.e("dbg5", "NetworkOnMainThreadException : " + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }

    // 城市搜索以及天气查询
    private class GetCityTask extends AsyncTask<Void, Void, Map> {
        /**
         * Inputs are kept so that each retry rebuilds the same request; isRetry is only passed
         * along to retryCity.
         */
        private double latitude;
        private double longitude;
        private String language;
        private boolean isRetry;

        /**
         * Like GetCoordinateTask, cancels the tracked city task and takes its place.
         */
        public GetCityTask(double latitude, double longitude, String language,
                boolean isRetry) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.language = language;
            this.isRetry = isRetry;
            if (cityTask != null) {
                cityTask.cancel(true);
            }
            cityTask = this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without network it schedules a retry, which also cancels this task before
            // doInBackground unless the retry limit has been reached.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                retryCity(latitude, longitude, language, isRetry);
            }
        }

        @Override
        protected Map doInBackground(Void... params) {
            LocationEntity locationEntity = null;
            try {
                // First step is a reverse geocode of the coordinates; an API failure retries the
                // whole task and returns null.
                locationEntity = WeatherApi.getInstance(context).searchByGeoPosition(latitude, longitude, language);
            } catch (WeatherApiException e) {
                e.printStackTrace();
                retryCity(latitude, longitude, language, isRetry);
                return null;
            }

            // 未定位到城市
            if (locationEntity == null) {
                Log.e(TAG, " LocationEntity null! ");
            }

            // If the found key differs from its canonical key, the place is fetched again by the
            // canonical key. Otherwise, if the localized name is empty, it is fetched by canonical
            // key with the region stripped from the language, e.g. zh_CN becomes zh. Other errors
            // here are logged and the task continues with whichever entity was last assigned.
            try { // ----为了能够搜索到地名。 对于有些地区需要这么做一次转换。----
                if (locationEntity != null
                        && locationEntity.Key != null
                        && locationEntity.Details != null
                        && locationEntity.Details.CanonicalLocationKey != null
                        && !locationEntity.Key
                                .equals(locationEntity.Details.CanonicalLocationKey)) {
                    Log.i(TAG,
                            "即将要定位的城市, key = " + locationEntity.Details.CanonicalLocationKey);
                    String canonicalKey = locationEntity.Details.CanonicalLocationKey;
                    locationEntity = WeatherApi.getInstance(context).getLocationByKey(canonicalKey, language);
                } else if (locationEntity != null && TextUtils.isEmpty(locationEntity.LocalizedName)) {
                    String lang = language;
                    if (language != null && language.contains("_")) { // 去除地区标识
                        lang = language.substring(0, language.indexOf("_"));
                    }
                    Log.w(TAG, "即将要定位的城市, lang = " + lang);
                    String canonicalKey = locationEntity.Details.CanonicalLocationKey;
                    locationEntity = WeatherApi.getInstance(context).getLocationByKey(canonicalKey, lang);
                } else {
                    Log.i(TAG, " GetCityTask entity may be null.");
                }
            } catch (WeatherApiException e) {
                e.printStackTrace();
                retryCity(latitude, longitude, language, isRetry);
                return null;
            } catch (Throwable e) {
                Log.e(TAG, " GetCityTask doInBackground error : " + e.getMessage());
            } // ----为了能够搜索到地名。 对于有些地区需要这么做一次转换。----

            // Fetches only the kinds in requiredEntityKeys, all by the location Key; any API
            // failure discards the map and retries. A null or keyless location yields an empty
            // map, which onPostExecute treats as a failure.
            Map resultMap = new HashMap();
            if (locationEntity != null && locationEntity.Key != null) {
                resultMap.put(KEY_LOCATION_ENTITY, locationEntity);
                try {
                    for (int i = 0; i < requiredEntityKeys.size(); i++) {
                        if (KEY_CURRENT_CONDITION_LIST.equals(requiredEntityKeys.get(i))) {
                            List<CurrentConditionEntity> currentConditions = WeatherApi.getInstance(context).getCurrentConditions(
                                    locationEntity.Key, language);
                            resultMap.put(KEY_CURRENT_CONDITION_LIST, currentConditions);
                        } else if (KEY_FORECAST_ENTITY.equals(requiredEntityKeys.get(i))) {
                            ForecastEntity forecast = WeatherApi.getInstance(context).getForecast(locationEntity.Key, language);
                            resultMap.put(KEY_FORECAST_ENTITY, forecast);
                        }
                    }
                } catch (WeatherApiException e) {
                    e.printStackTrace();
                    retryCity(latitude, longitude, language, isRetry);
                    resultMap = null;
                }
            }
            return resultMap;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Map resultMap) {
            super.onPostExecute(resultMap);
            // A null or empty map is only logged; the pending cityTimeoutTask then starts the next
            // attempt.
            if (resultMap == null || resultMap.size() <= 0) {
                Log.e(TAG, "get city data fail. ");
            } else {
                StringBuilder sb = new StringBuilder();
                // 有可能没有数据的直接返回
                int entityNums = 0;
                // 校验是否都已存在
                for (int i = 0; i < requiredEntityKeys.size(); i++) {
                    Object object = resultMap.get(requiredEntityKeys.get(i));
                    // Any missing required entity aborts delivery; the timeout stays armed, so
                    // onCityDataTimeout later schedules a new location attempt.
                    if (object == null) {
                        locationCallback.onLocationError(1);
                        cityTask = null;
                        Log.i(TAG, "EntityS null ");
                        return;
                    } else if (object instanceof LocationEntity) {
                        location = (LocationEntity) object;
                        sb.append("搜索到城市 : " + location.toString());
                        entityNums++;
                    } else if (object instanceof List) {
                        currentConditions = (List<CurrentConditionEntity>) object;
                        sb.append("\ncurrentCondition list = " + currentConditions.toString());
                        entityNums++;
                    } else if (object instanceof ForecastEntity) {
                        forecast = (ForecastEntity) object;
                        sb.append("\nforecastEntity = " + forecast.toString());
                        entityNums++;
                    }
                }

                // Only a complete set clears the failure counters and the timeout.
                if (entityNums == requiredEntityKeys.size()) {
                    cityCallback.onCityDataLoaded();
                }

                Log.i(TAG, sb.toString());
                locationCallback.onLocationResult(location);
                updateWeather(resultMap);
            }
            cityTask = null;
        }
    }


    /**
     * Called with true for each time broadcast and for each extra widget added.
     */
    private void updateWidgetsTime(boolean isFirst) {
        for (WeatherWidget widgetLayoutView : widgets) {
            widgetLayoutView.updateTime(isFirst);
        }
    }

    /**
     * Sends the in-memory values only when all five are set, so before any cache load or
     * successful lookup it does nothing.
     */
    private void pushCachedWeather() {
        if (TextUtils.isEmpty(localizedName) || TextUtils.isEmpty(weatherIcon)
                || TextUtils.isEmpty(weatherText) || TextUtils.isEmpty(tempValue)
                || lastEpochTime == 0L) {
            return;
        }
        for (WeatherWidget widgetLayoutView : widgets) {
            widgetLayoutView.updateWeatherViewByShared(localizedName, weatherIcon, weatherText,
                    tempValue);
        }
    }

    /**
     * Re-checks the required entities and shows the new weather on every widget, passing the first
     * current-condition entry and the forecast field as it stands. It then saves name, icon, text,
     * temperature and EpochTime under locale-prefixed keys and copies them into memory.
     */
    private void updateWeather(Map resultMap) {
        // 校验是否都已存在
        for (int i = 0; i < requiredEntityKeys.size(); i++) {
            Object object = resultMap.get(requiredEntityKeys.get(i));
            if (object == null) {
                if (LOG_ENABLED) {
                    Log.i(TAG, "a entity null. ");
                }
                return;
            }
        }

        for (WeatherWidget widgetLayoutView : widgets) {
            widgetLayoutView.updateWeatherView(location, currentConditions.get(0), forecast);
        }
        writeLog("Get data success, updateWeatherView", null);

        // 保存天气信息作为缓存
        try {
            // EpochTime is parsed first, so a value that is not a number throws before any
            // preference is written and also skips the in-memory copy and scheduleRefresh, leaving
            // the earlier refresh schedule in place.
            String language = context.getResources().getConfiguration().locale.toString();
            String keyPrefix = language + "-";

            PrefsHelper.getInstance(context).putLong(keyPrefix + KEY_EPOCH_TIME,
                    Long.parseLong(currentConditions.get(0).EpochTime));
            PrefsHelper.getInstance(context).putString(keyPrefix + KEY_LOCALIZED_NAME,
                    location.LocalizedName);
            PrefsHelper.getInstance(context).putString(keyPrefix + KEY_WEATHER_ICON,
                    currentConditions.get(0).WeatherIcon);

            PrefsHelper.getInstance(context).putString(keyPrefix + KEY_WEATHER_TEXT,
                    currentConditions.get(0).WeatherText);

            PrefsHelper.getInstance(context).putString(keyPrefix + KEY_TEMP_VALUE,
                    currentConditions.get(0).temperature.metric.Value);

            // 记录调用updateWeatherViewByShared条件
            lastEpochTime = Long.parseLong(currentConditions.get(0).EpochTime);
            localizedName = location.LocalizedName;
            weatherIcon = currentConditions.get(0).WeatherIcon;
            weatherText = currentConditions.get(0).WeatherText;
            tempValue = currentConditions.get(0).temperature.metric.Value;

            // A successful update pushes the next timed refresh 1.5 to 2.5 hours out.
            scheduleRefresh();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the last saved weather for the current locale. Incomplete data shows whatever is in
     * memory and starts locating at once. Otherwise the age of EpochTime, in seconds and so
     * multiplied by 1000, decides: under 24 hours the widgets are updated, and over 6 hours a new
     * location attempt starts.
     */
    private void loadCachedWeather() {
        String language = context.getResources().getConfiguration().locale.toString();
        String keyPrefix = language + "-";

        String localizedName = "";
        String weatherIcon = "";
        String weatherText = "";
        String tempValue = "";
        Long epochTime = PrefsHelper.getInstance(context).getLong(keyPrefix + KEY_EPOCH_TIME, 0L);
        if (epochTime != 0L) {
            localizedName = PrefsHelper.getInstance(context).getString(keyPrefix + KEY_LOCALIZED_NAME, "");
            weatherIcon = PrefsHelper.getInstance(context).getString(keyPrefix + KEY_WEATHER_ICON, "");
            weatherText = PrefsHelper.getInstance(context).getString(keyPrefix + KEY_WEATHER_TEXT, "");
            tempValue = PrefsHelper.getInstance(context).getString(keyPrefix + KEY_TEMP_VALUE, "");
        }

        // 数据完整性检测
        if (epochTime == 0L || TextUtils.isEmpty(localizedName) || TextUtils.isEmpty(weatherIcon)
                || TextUtils.isEmpty(weatherText) || TextUtils.isEmpty(tempValue)) {
            pushCachedWeather();
            startLocating();
            Log.w(TAG, " updateWeatherViewByShared sth data empty. ");
            return;
        }

        this.lastEpochTime = epochTime;
        this.localizedName = localizedName;
        this.weatherIcon = weatherIcon;
        this.weatherText = weatherText;
        this.tempValue = tempValue;

        // E.g. data saved 8 hours ago passes both checks: it is shown here and a refresh starts
        // below; data 3 hours old is shown and left to the timer.
        if ((System.currentTimeMillis() - (epochTime * 1000)) < (ONE_HOUR_MS * 24)) { // 一天内
            for (WeatherWidget widgetLayoutView : widgets) {
                widgetLayoutView.updateWeatherViewByShared(localizedName, weatherIcon, weatherText,
                        tempValue);
            }
            Log.w(TAG, " updateWeatherViewByShared  < 24h");
        }

        // Data over 24 hours old skips the branch above, but pushCachedWeather here still sends
        // the values just copied into the fields.
        if ((System.currentTimeMillis() - (epochTime * 1000))  > (ONE_HOUR_MS * 6)) {
            pushCachedWeather();
            startLocating();
            Log.w(TAG, " updateWeatherViewByShared  > 6h");
        }
    }

    /**
     * Widgets redraw their time on every minute tick and on time, time-zone and locale changes;
     * the null check keeps the receiver from being registered twice.
     */
    private void registerTimeReceiver() {
        if (timeReceiver == null) {
            IntentFilter timeFilter = new IntentFilter();
            timeFilter.addAction(Intent.ACTION_TIME_TICK);
            timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
            timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            timeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            timeReceiver = new TimeChangeReceiver();
            context.registerReceiver(timeReceiver, timeFilter);
        }
    }

    /**
     * Exceptions, such as one for a receiver that is not registered, are printed, and the
     * reference is cleared anyway.
     */
    private void unregisterTimeReceiver() {
        if (timeReceiver != null) {
            try {
                context.unregisterReceiver(timeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            timeReceiver = null;
        }
    }

    private class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWidgetsTime(true);
        }
    }

    // 定位请求信息日志
    public void writeLog(String log, HashMap<String, String> dataMap) {
        // Appends a timestamped entry, followed by a blank line, to WeatherLog.txt at the root of
        // external storage when it is mounted; errors are only logged.
        String dateString = formatTime(System.currentTimeMillis());

        try {
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                File tempFile = new File(Environment.getExternalStorageDirectory(),
                        "WeatherLog.txt");
                try (RandomAccessFile randomFile = new RandomAccessFile(tempFile, "rw")) {
                    // Seeking to the current length makes each write an append instead of an
                    // overwrite at the start.
                    long fileLength = tempFile.length();
                    randomFile.seek(fileLength);
                    randomFile.write((dateString + " : " + log + "\n\n").getBytes());
                }
            } else {
                Log.w(TAG, "no SDCard found");
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException:" + e.getMessage());
        }
    }

    private String formatTime(long timeMillis) {
        // A new formatter is built on each call and uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(timeMillis));
    }

}
