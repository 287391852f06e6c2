package com.ralsadex.launcherpro.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.AlarmClock;

import com.graphics.engine.view.GLView;

import java.util.List;

/**
 * Finds installed apps the launcher opens directly (clock, calendar). Returns the app's launcher
 * activity (or the matching activity when it has none), null when no such app is installed.
 */
public class LaunchTargets {

	public static ComponentName getClockComponent() {
		PackageManager pm = packageManager();
		if (pm == null) {
			return null;
		}
		ComponentName cn = find(pm, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
		if (cn != null) {
			return cn;
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
		if (apps != null) {
			for (ResolveInfo info : apps) {
				String pkg = info.activityInfo.packageName.toLowerCase();
				if (pkg.contains("clock")) { // also "deskclock"
					return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
				}
			}
		}
		return null;
	}

	public static ComponentName getCalendarComponent() {
		PackageManager pm = packageManager();
		if (pm == null) {
			return null;
		}
		ComponentName cn = find(pm, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR));
		if (cn != null) {
			return cn;
		}
		return find(pm, new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.calendar/time")));
	}

	private static PackageManager packageManager() {
		Context context = GLView.getApplicationContext();
		return context == null ? null : context.getPackageManager();
	}

	// First activity answering the intent, swapped for its app's launcher activity when there is one.
	private static ComponentName find(PackageManager pm, Intent intent) {
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		if (list == null || list.isEmpty()) {
			return null;
		}
		ResolveInfo info = list.get(0);
		Intent launch = pm.getLaunchIntentForPackage(info.activityInfo.packageName);
		if (launch != null && launch.getComponent() != null) {
			return launch.getComponent();
		}
		return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
	}
}
