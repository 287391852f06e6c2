/*
 * Tests the home-screen clock and weather widget under Robolectric. Each test builds the launcher
 * with start(), reads the widget's text views through v and t, and feeds it broadcasts, simulated
 * location fixes or cached preference values. Weather replies arrive off the main thread, so
 * weather() keeps idling the main looper and sleeping until the combined location, condition and
 * temperature text matches. Cached readings are written before start() under keys prefixed with
 * the locale tag. tearDown releases the WeatherViewManager instance and restores the default time
 * zone, because both outlive a single test.
 */
package com.ralsadex.launcherpro.weatherWidget;

import android.content.*;
import android.location.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.ImageView;

import com.graphics.engine.widget.GLTextView;
import com.ralsadex.launcherpro.*;
import com.ralsadex.launcherpro.prefs.PrefsHelper;
import com.ralsadex.launcherpro.weatherWidget.weatherData.ServerCoordinateEntity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static com.ralsadex.launcherpro.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    /**
     * Saved so that tearDown can put it back, since clockFollowsBroadcasts changes the JVM-wide
     * default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private LauncherActivity a;
    private WeatherWidget w;

    @After
    public void tearDown() {
        // The manager is fetched through getInstance rather than owned by the activity, so it is
        // released after every test to keep its state from carrying into the next one.
        WeatherViewManager.getInstance(app).release();
        TimeZone.setDefault(zone);
    }

    private void start() {
        stubserver.StubServer.start();
        a = TestLauncher.start(true).get();
        // The widget is taken as the first child of the workspace's first child, so it must be the
        // first item on the first page.
        w = (WeatherWidget) ((ViewGroup) ((ViewGroup) v(workspace)).getChildAt(0)).getChildAt(0);
    }

    private View v(int id) {
        return a.getGlTopContainer().findViewById(id);
    }

    /**
     * Unwraps the TextView inside a GLTextView; the cast fails if the id belongs to another view
     * type.
     */
    private String t(int id) {
        return ((GLTextView) v(id)).getTextView().getText().toString();
    }

    /**
     * Joins the three fields with single spaces, so a widget with no weather reads as two spaces.
     */
    private String shown() {
        return t(location) + " " + t(weather_text) + " " + t(temp);
    }

    /**
     * Idling the main looper after sending runs the receivers and any UI updates they post before
     * the caller asserts.
     */
    private void send(Intent broadcast) {
        a.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * simulateLocation hands the fix to the listeners registered with the shadow manager, so a fix
     * only reaches the widget while it is listening.
     */
    private void fix(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        lm.simulateLocation(l);
    }

    /**
     * Up to 1200 rounds of 50 ms, about a minute, and the loop stops as soon as the text matches;
     * the final assert then reports the last text seen. The icon is checked by the resource id its
     * drawable was created from.
     */
    private void weather(String expected, int icon) throws InterruptedException {
        for (int i = 0; i < 1200 && !expected.equals(shown()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(expected, shown());
        ImageView image = (ImageView) ((ViewGroup) v(weather_icon)).getChildAt(0);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private void cache(int hours, String temp) {
        PrefsHelper p = PrefsHelper.getInstance(app);
        // The epoch time is in seconds and lies the given number of hours in the past; for
        // example, hours 2 stores now/1000 - 7200.
        p.putLong("en_US-epoch_time", System.currentTimeMillis() / 1000 - hours * 3600);
        // Each pair is a field name and its value, and each name gets the same en_US prefix as the
        // epoch key.
        for (String[] kv : new String[][]{{"localized_name", "Paris"}, {"weather_icon", "12"}, {"weather_text", "Rain"}, {"temp_value", temp}}) {
            p.putString("en_US-" + kv[0], kv[1]);
        }
    }

    @Test
    public void clockFollowsBroadcasts() {
        start();
        send(new Intent(Intent.ACTION_TIME_TICK));
        // The Formatter pattern gives a 12-hour zero-padded hour, the minutes, upper-case AM/PM,
        // the short month, an unpadded day, the year and the short weekday; for example, 3:07 PM
        // gives "0307PM" ahead of the date part.
        assertEquals(String.format("%tI%<tM%<Tp %<tb %<te, %<tY %<ta", Calendar.getInstance()), t(clock_hour_info)
                + t(clock_min_info) + t(am_pm_info) + " " + t(date_info) + " " + t(week_info));
        // The minute text must use the thin Roboto font asset.
        assertEquals("fonts/Roboto-Thin.ttf", ((ShadowTypeface) Shadow.extract(((GLTextView) v(clock_min_info))
                .getTextView().getTypeface())).getFontDescription().getFamilyName());
        // A time_12_24 value of "24" switches the clock to 24-hour text, so the AM/PM field must
        // be empty for the concatenation to equal %tH%tM.
        Settings.System.putString(a.getContentResolver(), "time_12_24", "24");
        // The +05:30 offset moves the minutes as well as the hour relative to any whole-hour zone,
        // so the minute digits also show whether the zone change was applied.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        send(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(String.format("%tH%<tM", Calendar.getInstance()),
                t(clock_hour_info) + t(clock_min_info) + t(am_pm_info));
        // Moving the clock a full day ahead guarantees that the date and the weekday both change
        // after ACTION_TIME_CHANGED.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 86400000L);
        send(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(String.format("%tb %<te, %<tY %<ta", Calendar.getInstance()), t(date_info) + " " + t(week_info));
    }

    @Test
    public void tapsStartClockAndCalendarLongPressReachesWorkspace() throws Exception {
        start();
        // Clears the activities started during launcher startup, so the null check below sees only
        // what the taps start.
        shadowOf(a).clearNextStartedActivities();
        v(widget_time).performClick();
        v(date_info).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        ComponentName clock = TestLauncher.install("com.android.deskclock", "Clock", AlarmClock.ACTION_SHOW_ALARMS);
        ComponentName cal = TestLauncher.install("com.android.calendar", "Calendar");
        // The calendar app is resolved through an ACTION_MAIN filter with CATEGORY_APP_CALENDAR,
        // so that filter is registered for the installed component.
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_APP_CALENDAR);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(cal, f);
        v(widget_time).performClick();
        assertEquals(clock, shadowOf(a).getNextStartedActivity().getComponent());
        v(week_info).performClick();
        assertEquals(cal, shadowOf(a).getNextStartedActivity().getComponent());

        // Read by reflection: the listener must be the workspace view itself, so a long press on
        // the widget reaches the workspace, which starts the widget picker.
        Field listener = WeatherWidget.class.getDeclaredField("longClickListener");
        listener.setAccessible(true);
        assertSame(v(workspace), listener.get(w));
        v(widget_time).performLongClick();
        assertEquals("android.appwidget.action.APPWIDGET_PICK", shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void fixGivesWeatherCachedAndRefreshedInTwoHours() throws Exception {
        start();
        fix(40.7, -74.0);
        weather("New York Sunny 26°C", R.drawable.weather_icon_1);
        // The cached temperature stays unrounded while the display rounds it, so 26.1 shows as
        // 26°C.
        assertEquals("26.1", PrefsHelper.getInstance(a).getString("en_US-temp_value", ""));
        Field f = WeatherViewManager.class.getDeclaredField("refreshTask");
        f.setAccessible(true);
        TimerTask refresh = (TimerTask) f.get(WeatherViewManager.getInstance(a));
        // Milliseconds until the next refresh; the accepted window of 5,300,000 to 9,000,000 ms is
        // roughly 1.5 to 2.5 hours.
        long in = refresh.scheduledExecutionTime() - Instant.now().toEpochMilli();
        assertTrue(in > 5300000 && in <= 9000000);
        // The task is run directly instead of waiting for its time, then the looper is idled so
        // that the next fix is taken up.
        refresh.run();
        shadowOf(Looper.getMainLooper()).idle();
        fix(51.52, -0.09); // "City of London", whose canonical key is London's
        weather("London Showers 15°C", R.drawable.weather_icon_12);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseDateAndNameLookedUpByLanguage() throws Exception {
        start();
        // Under zh-rTW the date reads as year/month/day with zero-padded month and day.
        assertEquals(String.format("%tY/%<tm/%<td", Calendar.getInstance()), t(date_info));
        fix(39.9, 116.4); // no name for zh_TW: looked up again for zh
        weather("北京 多云 21°C", R.drawable.weather_icon_7);
        // The name is cached under the zh_TW prefix even though it was found by the zh lookup.
        assertEquals("北京", PrefsHelper.getInstance(a).getString("zh_TW-localized_name", ""));
    }

    @Test
    public void cachedWeatherByAgeAndRemoveReleases() {
        // A one-hour-old cache is shown at once and no location listener is registered.
        cache(1, "9");
        start();
        assertEquals("Paris Rain 9°C", shown());
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        w.onRemove();
        // A two-hour-old cache is not shown and the widget registers for location updates; the
        // second onRemove must then leave no listener behind.
        cache(2, "");
        start();
        assertEquals("  ", shown());
        assertFalse(lm.getLocationUpdateListeners().isEmpty());
        w.onRemove();
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noProviderUsesServerIpLocation() throws Exception {
        // With gps disabled, the weather comes from the coordinates the server gives for the
        // device.
        lm.setProviderEnabled("gps", false);
        start();
        weather("Beijing Cloudy 21°C", R.drawable.weather_icon_7);
        // a reply whose payload does not decrypt changes nothing
        ServerCoordinateEntity bad = new ServerCoordinateEntity();
        bad.setData("bm90IGEgcGF5bG9hZA==");
        // GetCoordinateTask is an inner class whose constructor takes the manager. Its
        // onPostExecute is invoked directly with the reply to reach the reply handling without a
        // request.
        Class<?> task = Class.forName(WeatherViewManager.class.getName() + "$GetCoordinateTask");
        Constructor<?> make = task.getDeclaredConstructor(WeatherViewManager.class);
        Method post = task.getDeclaredMethod("onPostExecute", ServerCoordinateEntity.class);
        make.setAccessible(true);
        post.setAccessible(true);
        post.invoke(make.newInstance(WeatherViewManager.getInstance(app)), bad);
        assertEquals("Beijing Cloudy 21°C", shown());
    }

    @Test
    public void offlineKeepsLastWeatherAndRetries() throws Exception {
        // A seven-hour-old cache is still shown while there is no network, and a fix taken offline
        // leaves it in place until connectivity returns and the retry runs.
        cache(7, "9");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertEquals("Paris Rain 9°C", shown());
        fix(40.7, -74.0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Paris Rain 9°C", shown());
        shadowOf(cm).setActiveNetworkInfo(online);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        weather("New York Sunny 26°C", R.drawable.weather_icon_1);
    }

    @Test
    public void iconAndTemperatureRulesAndServiceErrors() {
        // The unknown code "99" falls back to the same icon as code 7.
        assertEquals(R.drawable.weather_icon_7, WeatherUtils.getWeatherIconRes(app, "99"));
        // The numbers fit "18" meaning Fahrenheit: (71.6 - 32) * 5 / 9 = 22. Under "17" the value
        // is kept as is and -2.6 rounds to -3.
        assertEquals("22°C -3°C", WeatherUtils.formatTemperature("71.6", "18") + " "
                + WeatherUtils.formatTemperature("-2.6", "17"));
        stubserver.StubServer.start();
        try {
            // The unknown location key "0" must throw, carrying the service's error code in
            // e.code.
            WeatherApi.getInstance(app).getCurrentConditions("0", "en");
            fail();
        } catch (WeatherApi.WeatherApiException e) {
            assertEquals("NotFound", e.code);
        }
    }
}
