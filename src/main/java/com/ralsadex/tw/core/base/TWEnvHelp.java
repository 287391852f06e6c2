/*
 * Holds process-wide state in static fields. initEnv stores the context, builds the screen info,
 * the data, download, local-theme and file-check helpers, the connectivity manager and the path
 * queue, and then calls DownloadEnv.init; the getters hand back those same instances. It must run
 * before any getter or path method, since they read those fields or use the stored context. It
 * also resolves download paths in a store folder on external storage and keeps flags in private
 * shared preferences.
 */
package com.ralsadex.tw.core.base;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;

import com.ralsadex.download.DownloadEnv;
import com.ralsadex.hawk.util.TextUtil;
import com.ralsadex.tw.core.proguard.NoNeedProguard;
import com.ralsadex.tw.tw.LocalFileCheckHelper;
import com.ralsadex.tw.tw.TWDataManager;
import com.ralsadex.tw.tw.TWDownloadHelp;
import com.ralsadex.tw.tw.TWPathQueue;
import com.ralsadex.tw.tw.theme.local.LocalThemeUpdateHelper;

import java.io.File;

public class TWEnvHelp implements NoNeedProguard{

    /**
     * getDownloadPath accepts only these two values and throws a RuntimeException for any other
     * type.
     */
    public static final int TYPE_THEME = 1;
    public static final int TYPE_WALLPAPER = 2;

	/**
	 * Keys for setNetworkWorkSP and getNetworkSP; each one maps to a single boolean in the
	 * networkSetting preferences file.
	 */
	public static final int SP_TYPE_IS_ALLOW_MOBILE_NETWORK = 3;
	public static final int SP_TYPE_IS_AUTO_UPDATE = 4;
    public static final int SP_TYPE_HAVE_UPDATE = 5;
    public static final int SP_TYPE_HAVE_CHECKED_UPDATE = 6;
    public static final int SP_TYPE_IS_DOWNLOADED_UPDATE = 7;

    private static final String TAG = "TWEnvHelp";

    private static TWDownloadHelp sTWDownloadHelp;
    private static TWDataManager sTWDataManager;

    private static ScreenInfo sScreenInfo;
    private static LocalThemeUpdateHelper sLocalThemeUpdateHelp;
    private static LocalFileCheckHelper sLocalFileCheckHelp;

    private static final String SDK_DIR = "theme_sdk_dir";

    private static Context sContext;

    private static NetworkConnectivityManager sNetworkConnectivityManager;

    private static TWPathQueue sSerenityManager;

    /**
     * A second call builds fresh instances, and from then on the getters return those, not the
     * earlier ones.
     */
    public static void initEnv(Context context) {
        sContext = context;
        sScreenInfo = new ScreenInfo(context);
        sTWDataManager = new TWDataManager();
        sTWDownloadHelp = new TWDownloadHelp();
        sLocalThemeUpdateHelp = new LocalThemeUpdateHelper();
        sLocalFileCheckHelp = new LocalFileCheckHelper();
        sNetworkConnectivityManager = new NetworkConnectivityManager();
        sSerenityManager = new TWPathQueue();
        DownloadEnv.init(context);
    }

    public static TWDataManager getTWDataManager() {
        return sTWDataManager;
    }

    /**
     * Resolves to a folder inside the app's private files directory; the File object is only
     * built, not created on disk.
     */
    public static File getSdkDir() {
        return new File(sContext.getFilesDir(), SDK_DIR);
    }

    public static TWPathQueue getSerenityManager() {
        return sSerenityManager;
    }

    public static NetworkConnectivityManager getNetworkConnectivityManager() {
        return sNetworkConnectivityManager;
    }

    /**
     * Returns the result of TextUtil.isEqual on the cached value and the given language. When that
     * is false, it stores the given value with a synchronous commit before returning.
     */
    public static boolean isThemeDetailsLanguageSome(String languageType) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("theme_sdk_key_file", Context.MODE_PRIVATE);
        boolean isThemeDetailsLanguageSome = TextUtil.isEqual(sp.getString("t_details_language_cache",
                null), languageType);
        if (!isThemeDetailsLanguageSome) {
            sp.edit().putString("t_details_language_cache", languageType).commit();
        }
        return isThemeDetailsLanguageSome;
    }

    public static String getDownloadPath(int type, String name) {
        String path;
        if (type == TWEnvHelp.TYPE_WALLPAPER) {
            path = getUniqueWallpaperPath(name);
        } else if (type == TWEnvHelp.TYPE_THEME) {
            path = getUniqueThemePath(name);
        } else {
            throw new RuntimeException("error type");
        }
        return path;
    }
    
    /**
     * Probes names until one is free. For "sky" it tries sky.jpg, then sky(1).jpg, then
     * sky(2).jpg, and so on, returning the first that does not exist; no file is created.
     */
    private static String getUniqueWallpaperPath(String fileName) {
        int count = 1;
        File file = new File(getThemeStoreWallpaperDir(), fileName + ".jpg");
        while (file.exists()) {
            file = new File(getThemeStoreWallpaperDir(), fileName + "(" + count++ + ").jpg");
        }
        return file.getAbsolutePath();
    }

    /**
     * Probes the same way as for wallpapers but with the .tstp extension, for example x.tstp, then
     * x(1).tstp.
     */
    private static String getUniqueThemePath(String fileName) {
        int count = 1;
        File file = new File(getThemeStoreThemeDir(), fileName + ".tstp");
        while (file.exists()) {
            file = new File(getThemeStoreThemeDir(), fileName + "(" + count++ + ").tstp");
        }
        return file.getAbsolutePath();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static ScreenInfo getScreenInfo() {
        return sScreenInfo;
    }

    public static ContentResolver getContentResolver() {
        return sContext.getContentResolver();
    }

    public static Resources getResources() {
        return sContext.getResources();
    }

    public static TWDownloadHelp getWDownloadHelp() {
        return sTWDownloadHelp;
    }

    public static LocalThemeUpdateHelper getLocalThemeUpdateHelp() {
        return sLocalThemeUpdateHelp;
    }

    public static LocalFileCheckHelper getLocalFileCheckHelp() {
        return sLocalFileCheckHelp;
    }

    public static File getThemeStoreWallpaperDir() {
        return new File(getThemeStoreDir(), "Wallpaper");
    }

    public static File getThemeStoreThemeDir() {
        return new File(getThemeStoreDir(), "Theme");
    }

    /**
     * With the default root name this gives <external storage>/ThemeStore/ThemeStore, and the
     * Theme and Wallpaper folders sit under it.
     */
    public static File getThemeStoreDir() {
        return new File(Environment.getExternalStorageDirectory(), getRootDirName() + File.separator + "ThemeStore");
    }

    private static String getRootDirName() {
        String rootDirName = "ThemeStore";
        // The "root_dir_name" meta-data entry overrides the default; a missing package leaves
        // "ThemeStore", as does an application without meta-data.
        try {
            Bundle metaData = sContext.getPackageManager().getApplicationInfo(
                    sContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                rootDirName = metaData.getString("root_dir_name", rootDirName);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return rootDirName;
    }

    public static String getVersionName(){
        return "1.0.21.tw";
    }

	public static void setNetworkWorkSP(Context context, int type, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("networkSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Uses separate ifs, but the type constants differ, so at most one key is written. An
		// unknown type writes nothing, and apply still commits the empty edit asynchronously.
		if (type == SP_TYPE_IS_ALLOW_MOBILE_NETWORK) {
			editor.putBoolean("allowMobileNetwork", value);
		}
		if (type == SP_TYPE_IS_AUTO_UPDATE) {
			editor.putBoolean("allowAutoUpdate", value);
		}
        if (type == SP_TYPE_HAVE_CHECKED_UPDATE) {
            editor.putBoolean("haveCheckedUpdate", value);
        }
        if (type == SP_TYPE_HAVE_UPDATE) {
            editor.putBoolean("haveUpdate", value);
        }
        if (type == SP_TYPE_IS_DOWNLOADED_UPDATE) {
            editor.putBoolean("isDownloadedUpdate", value);
        }
		editor.apply();
	}

	/**
	 * Every flag defaults to false, and an unknown type also returns false.
	 */
	public static boolean getNetworkSP(Context context, int type) {
		SharedPreferences sp = context.getSharedPreferences("networkSetting", Context.MODE_PRIVATE);
		boolean value = false;
		if (type == SP_TYPE_IS_ALLOW_MOBILE_NETWORK) {
			value = sp.getBoolean("allowMobileNetwork", false);
		} else if (type == SP_TYPE_IS_AUTO_UPDATE) {
			value = sp.getBoolean("allowAutoUpdate", false);
        }else if (type == SP_TYPE_HAVE_CHECKED_UPDATE) {
			value = sp.getBoolean("haveCheckedUpdate", false);
        }  else if (type == SP_TYPE_HAVE_UPDATE) {
            value = sp.getBoolean("haveUpdate", false);
        } else if (type == SP_TYPE_IS_DOWNLOADED_UPDATE) {
            value = sp.getBoolean("isDownloadedUpdate", false);
        }
		return value;
	}

	/**
	 * Stored in the same networkSetting file as the flags; getUpdateFilePath returns null until a
	 * path has been set.
	 */
	public static void setUpdateFilePath(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences("networkSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("updateFilePath", value);
		editor.apply();
	}

	public static String getUpdateFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences("networkSetting", Context.MODE_PRIVATE);
		return sp.getString("updateFilePath", null);
	}

	/**
	 * Returns a constant and reads no state, as getConfigLauncherPackageName below also does.
	 */
	public static boolean isApkVersion() {
		return false;
	}

	public static String getConfigLauncherPackageName() {
        return "com.ralsadex.launcherpro";
	}
}
