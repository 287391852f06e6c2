/*
 * A GL relative layout widget that shows the clock, date, weekday, current weather and location.
 * Once inflated, it binds its child views and fills in the time; callers later push the time again
 * through updateTime. Weather arrives through updateWeatherView, from entity objects, or through
 * updateWeatherViewByShared, from plain strings. Attaching the widget registers it with the
 * WeatherViewManager singleton, and detaching or onRemove unregisters it. Taps open the clock or
 * calendar app, and long presses are passed on to a stored listener. Most ProWidgetCallbacks
 * methods only log and return defaults.
 */
package com.ralsadex.launcherpro.weatherWidget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.graphics.engine.util.Log;
import com.graphics.engine.view.GLRelativeLayout;
import com.graphics.engine.view.GLView;
import com.graphics.engine.widget.GLImageView;
import com.graphics.engine.widget.GLTextView;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.apps.LaunchTargets;
import com.ralsadex.launcherpro.prowidget.ProWidgetCallbacks;
import com.ralsadex.launcherpro.prowidget.WidgetCallback;
import com.ralsadex.launcherpro.weatherWidget.weatherData.CurrentConditionEntity;
import com.ralsadex.launcherpro.weatherWidget.weatherData.ForecastEntity;
import com.ralsadex.launcherpro.weatherWidget.weatherData.LocationEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 炫丽时钟插件  
 * **/
public class WeatherWidget extends GLRelativeLayout  implements GLView.OnLongClickListener,ProWidgetCallbacks {

	/*component widget*/
	private GLRelativeLayout timeLayout;
	//时钟
	private GLTextView hourText,minuteText;
	private GLImageView weatherIcon;	
	private GLTextView dateText,weekText,amPmText,temperatureText,weatherText,locationText;
	//format date and time
	private String dateString,hourString,minuteString,amPmString,lastDate,weekString;
	/**
	 * Held here because setOnLongClickListener is overridden to store the listener rather than
	 * install it; onLongClick calls it.
	 */
	private OnLongClickListener longClickListener;
	/**
	 * Keeps repeated attach or detach callbacks from adding or removing this widget with the
	 * manager more than once.
	 */
	private boolean attached;//is attached view list 
	private Context context;
	private GLImageView locationLogo;
	public WeatherWidget(Context context) {
		super(context);
		this.context=context;
	}

	public WeatherWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public WeatherWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	/**
	 * Views must be bound before updateTime runs, because it writes into the text fields;
	 * reversing the two calls would dereference null views.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		updateTime(true);
	}

	/**
	 * 初始化view
	 * **/
	private void initViews() {
		timeLayout = (GLRelativeLayout)findViewById(R.id.widget_time);
		hourText   = (GLTextView)findViewById(R.id.clock_hour_info);
		hourText.showTextShadow();

		minuteText = (GLTextView)findViewById(R.id.clock_min_info);
		minuteText.showTextShadow();

		dateText   = (GLTextView)findViewById(R.id.date_info);
		dateText.showTextShadow();

		weekText   = (GLTextView)findViewById(R.id.week_info);
		weekText.showTextShadow();

		amPmText   = (GLTextView)findViewById(R.id.am_pm_info);
		amPmText.showTextShadow();

		weatherIcon= (GLImageView)findViewById(R.id.weather_icon);

		temperatureText= (GLTextView)findViewById(R.id.temp);
		temperatureText.showTextShadow();
		
		weatherText= (GLTextView)findViewById(R.id.weather_text);
		weatherText.showTextShadow();
		
		locationText=(GLTextView)findViewById(R.id.location);
		locationText.showTextShadow();
		locationLogo=(GLImageView)findViewById(R.id.location_logo);
		
		// The thin typeface goes only on the hour and minute digits and is loaded from assets on
		// each inflate.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf"); 
		hourText.getTextView().setTypeface(tf);
		minuteText.getTextView().setTypeface(tf);
		 // Tapping the time area launches the clock component from LaunchTargets, and nothing
		 // happens when it is null. NEW_TASK lets the start work from a non-Activity context, and
		 // launch failures are caught and printed.
		 timeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(GLView v) {
				PackageManager pm = context.getPackageManager();
				ComponentName cn = LaunchTargets.getClockComponent();
				if(pm != null && cn != null) {
					Intent in = new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.setComponent(cn);
					try{
						context.startActivity(in);	
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
		// One listener is shared by the date and weekday texts and launches the calendar component
		// the same way, but without a catch around startActivity.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(GLView v) {
				PackageManager pm = context.getPackageManager();
				ComponentName cn = LaunchTargets.getCalendarComponent();
				if(pm != null && cn != null) {
					Intent in = new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.setComponent(cn);
					context.startActivity(in);	
				}
			}
		};
		dateText.setOnClickListener(listener);
		weekText.setOnClickListener(listener);
		// Long presses on the time area and the weather area both route to this widget's
		// onLongClick.
		timeLayout.setOnLongClickListener(this);
		findViewById(R.id.widget_weather).setOnLongClickListener(this);
	}
	/**
	 * 长按
	 * **/
	@Override
	public void setOnLongClickListener(OnLongClickListener  l){
		// Stores the listener without calling the base implementation, so the framework never
		// attaches it to this view directly.
		longClickListener=l;
	}

	/**
	 * 更新天气数据
	 * **/
	public void updateWeatherView(LocationEntity location,CurrentConditionEntity current,
			ForecastEntity forecast) {
		// Each part updates only when non-null, so a missing location or condition leaves the
		// previously shown text in place.
		if (location != null) {
			locationText.setText(location.LocalizedName);
			locationLogo.setImageResource(R.drawable.ic_widget_location);
		}
		if (current != null) {
			weatherIcon.setImageResource(WeatherUtils.getWeatherIconRes(context, current.WeatherIcon));
			weatherText.setText(current.WeatherText);
			// The metric value and its unit code go to formatTemperature, so a Fahrenheit reading
			// still displays as rounded Celsius.
			temperatureText.setText(WeatherUtils.formatTemperature(current.temperature.metric.Value, current.temperature.metric.UnitType));
			Log.i("sjh5", " a widget updateWeatherView  ");
		}
	}
	/**
	 * 更新天气数据,使用sharedPreference中读取到的值
	 * **/
	public void updateWeatherViewByShared(String cityName,String icon,String weatherDescription,String temperature) {
		// The city updates alone when present; the weather block changes only if icon, description
		// and temperature are all non-empty.
		if (!TextUtils.isEmpty(cityName)) {
			locationText.setText(cityName);
			locationLogo.setImageResource(R.drawable.ic_widget_location);
		}
		if(!TextUtils.isEmpty(icon)&&!TextUtils.isEmpty(weatherDescription)&&!TextUtils.isEmpty(temperature)){
			weatherIcon.setImageResource(WeatherUtils.getWeatherIconRes(context, icon));
			weatherText.setText(weatherDescription);
			// Stored temperatures are treated as Celsius, so "21.6" shows as "22°C".
			temperatureText.setText(WeatherUtils.formatTemperature(temperature, WeatherUtils.UNIT_CELSIUS));
			Log.i("sjh5", " a widget updateWeatherViewByShared  ");		
		}
	}
	/**
	 * update time
	 ***/
	public void updateTime(boolean isFirst) {
		// Hour, minute and AM/PM text refresh on every call. In 12-hour mode, 14:05 gives hour
		// "02" plus the locale's "a" marker; in 24-hour mode it gives "14" and an empty marker.
		Date dat = new Date(System.currentTimeMillis());
		
		minuteString = new SimpleDateFormat("mm", Locale.getDefault()).format(dat);

		if(!DateFormat.is24HourFormat(context)) {
			hourString = new SimpleDateFormat("hh", Locale.getDefault()).format(dat);
			amPmString = DateFormat.format("a", dat).toString();
		} else {
			amPmString = "";
			hourString = new SimpleDateFormat("HH", Locale.getDefault()).format(dat);
		}

		String tempDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(dat);
		// Date and weekday are rewritten only on an isFirst call whose yyyy/MM/dd string differs
		// from lastDate. A call with false never refreshes them.
		if(!TextUtils.isEmpty(tempDate) && !tempDate.equalsIgnoreCase(lastDate) && isFirst) {
			lastDate = tempDate;
			// Chinese-language locales show the raw yyyy/MM/dd string; others use the system
			// medium date format.
			if("zh".equals(Locale.getDefault().getLanguage())){
				dateString = tempDate;
			}else{
				dateString = DateFormat.getMediumDateFormat(context).format(dat);
			}
			weekString = DateFormat.format("E", dat).toString();
			dateText.setText(dateString);
			weekText.setText(weekString);
		}
		// On Samsung devices in a Chinese locale, the English AM/PM markers are replaced with
		// Chinese text; any other marker passes through.
		if("samsung".equals(Build.BRAND) && "zh".equals(Locale.getDefault().getLanguage())){
			if("AM".equals(amPmString)){
				amPmString = "上午";
			}else if("PM".equals(amPmString)){
				amPmString = "下午";
			}
		}

		hourText.setText(hourString);
		minuteText.setText(minuteString);
		amPmText.setText(amPmString);		
	}
	/**
	 * Registration happens only on the first attach after a detach, and the time is refreshed at
	 * that moment.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.i("sjh5", " onAttachedToWindow ");
		if (!attached) {
			attached = true;
			updateTime(true);
			WeatherViewManager.getInstance(context).addWidget(this);
		}
	}

	/**
	 * Unregisters with false, unlike onRemove, which passes true for the same widget.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.i("sjh5", " onDetachedFromWindow ");
		if (attached) {
			attached = false;
			WeatherViewManager.getInstance(context).removeWidget(this, false);
		}
	}


	/**
	 * The ProWidgetCallbacks methods below only log. The exceptions are getContentView, which
	 * returns this widget, and onRemove; the rest return 0, false or null.
	 */
	@Override
	public int getVersion() {
		Log.i("sjh1", "getVersion");
		return 0;
	}

	@Override
	public GLRelativeLayout getContentView() {
		Log.i("sjh1", "getContentView"+" id = "+getId());
		return this;
	}

	@Override
	public GLRelativeLayout getKeepView() {
		Log.i("sjh1", "getKeepView");
		return null;
	}

	/**
	 * The callback is discarded, not stored.
	 */
	@Override
	public void setWidgetCallback(WidgetCallback cb) {
		Log.i("sjh1", "setWidgetCallback");
	}

	@Override
	public void onStart(Bundle data) {
		Log.i("sjh1", "onStart");
	}

	@Override
	public void onStop() {
		Log.i("sjh1", "onStop");
	}

	@Override
	public void onDelete() {
		Log.i("sjh1", "onDelete");
	}

	@Override
	public void onRemove() {
		Log.i("sjh1", "onRemove");
		// Unregisters with true whether or not onDetachedFromWindow has already removed the
		// widget, and leaves the attached flag unchanged.
		WeatherViewManager.getInstance(context).removeWidget(this, true);
	}

	@Override
	public boolean onApplyTheme(Bundle data) {
		Log.i("sjh1", "onApplyTheme");
		return false;
	}

	@Override
	public void onEnter() {
		Log.i("sjh1", "onEnter");
	}

	@Override
	public void onLeave() {
		Log.i("sjh1", "onLeave");
	}

	@Override
	public boolean onActivate(boolean animate, Bundle data) {
		Log.i("sjh1", "onActivate");
		return false;
	}

	@Override
	public boolean onDeactivate(boolean animate, Bundle data) {
		Log.i("sjh1", "onDeactivate");
		return false;
	}

	@Override
	public void onClearMemory() {
		Log.i("sjh1", "onClearMemory");
	}

	@Override
	public void onEnableInvalidate() {
		Log.i("sjh1", "onEnableInvalidate");
	}

	@Override
	public void onDisableInvalidate() {
		Log.i("sjh1", "onDisableInvalidate");
	}

	@Override
	public int getBackgroundAnimationType() {
		Log.i("sjh1", "getBackgroundAnimationType");
		return 0;
	}

	@Override
	public boolean isSupportDisableInvalidate() {
		Log.i("sjh1", "isSupportDisableInvalidate");
		return false;
	}

	@Override
	public Object action(int key, int param, boolean isNew, Object... data) {
		Log.i("sjh1", "action");
		return null;
	}
	/**
	 * Reports the GL parent, not the pressed child, to the stored listener, and returns true so
	 * the long press is consumed.
	 */
	@Override
	public boolean onLongClick(GLView view) {
		longClickListener.onLongClick(this.getGLParent());
		return true;
	}
}
