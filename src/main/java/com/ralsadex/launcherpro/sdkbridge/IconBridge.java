/*
 * A singleton that forwards icon, theme, colour and app-type queries to the SdkConfig passed to
 * init. getInstance returns null until init has run, and each init call replaces the instance.
 * Most methods return the SDK's answer unchanged; getShortcutType maps the SDK's app-type key to a
 * small index.
 */
package com.ralsadex.launcherpro.sdkbridge;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralsadex.hawk.ts.sdk.AppType;
import com.ralsadex.hawk.ts.sdk.SdkConfig;

import java.io.IOException;
import java.io.InputStream;

public class IconBridge {
	private static IconBridge instance = null;
	private SdkConfig sdk;

	private IconBridge(SdkConfig sdk) {
		this.sdk = sdk;
	}

	public static void init(SdkConfig sdk) {
		instance = new IconBridge(sdk);
	}

	public static IconBridge getInstance() {
		return instance;
	}

	public Drawable getThemedDrawable(Drawable defDrawable, ComponentName cn) {
		return sdk.getThemedIcon(defDrawable, cn);
	}


	public Bitmap getThemedBitmap(Bitmap bitmap){
		return sdk.getThemedBitmap(bitmap);
	}

	public Drawable getDefaultDrawable() {
		return sdk.getDefaultIcon();

	}

	public Drawable getPlaceholderDrawable() {
		return sdk.getPlaceholderIcon();

	}

	/**
	 * Decodes the SDK's icon stream into a bitmap and closes the stream, ignoring any failure to
	 * close it.
	 */
	public BitmapDrawable getStreamDrawable() {
		InputStream in = sdk.openIconStream();
		Bitmap b = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		return new BitmapDrawable(b);
	}

	// Maps the SDK's app type of the component to an index; -1 when it is none of the known apps.
	public int getShortcutType(ComponentName cn) {
		// For example, a component the SDK reports with the camera key gives 3, and an unknown key
		// falls through to -1.
		String type = sdk.getAppType(cn);

		if (AppType.DIALER.getKey().equals(type)) {
			return 0;
		} else 	if (AppType.MMS.getKey().equals(type)) {
			return 1;
		} else if (AppType.CONTACTS.getKey().equals(type)) {
			return 2;
		} else if (AppType.CAMERA.getKey().equals(type)) {
			return 3;
		} else if (AppType.SETTING.getKey().equals(type)) {
			return 4;
		}

		return -1;
	}

	public String getAppType(ComponentName cn) {
		return sdk.getAppType(cn);
	}

	/**
	 * FolderItemView applies this colour to its titles on inflate and on each refresh.
	 */
	public int getTitleColor() {
		return sdk.getTitleColor();
	}

}
