/*
 * Holds one process-wide set of three DiskLruCache stores, for theme, banner and wallpaper, capped
 * at 30, 5 and 60 MiB. Each store lives in its own "<name>/bitmap" folder under the external app
 * cache when that is usable, and otherwise under the internal cache. Static helpers hash cache
 * keys with HashUtils and build "<key>.0" file paths inside the theme and wallpaper folders. If
 * opening any store fails, all three getters return null, so callers must check.
 */
package com.ralsadex.tw.tw;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.ralsadex.hawk.util.HashUtils;

import java.io.File;
import java.io.IOException;

public class CacheHelp {
    private static CacheHelp instance;
    private DiskLruCache themeCache;
    private  DiskLruCache bannerCache;
    private DiskLruCache wallpaperCache;
    private  CacheHelp(Context context){
        try {
            // The L suffix keeps the size in long arithmetic: 30L * 1024 * 1024 = 31,457,280
            // bytes. App version 1 and one value per entry are used for all three stores.
            themeCache =  DiskLruCache.open(getThemeDir(context),1,1, 30L * 1024 * 1024);
            bannerCache =  DiskLruCache.open(getBannerDir(context),1,1, 5L* 1024 * 1024);
            wallpaperCache =  DiskLruCache.open(getWallpaperDir(context),1,1,60L* 1024 * 1024);
        } catch (IOException e) {
            Log.w("TWCacheHelp", "TWCacheHelp Exception",e);
            // All three are cleared even when only a later open threw, so a wallpaper failure also
            // leaves the theme and banner getters returning null.
            themeCache = null;
            bannerCache  = null;
            wallpaperCache = null;
        }
    }

    public DiskLruCache getThemeCache(){
        return this.themeCache;
    }


    public DiskLruCache getWallpaperCache(){
        return  this.wallpaperCache;
    }

    public DiskLruCache getBannerCache(){
        return  this.bannerCache;
    }

    /**
     * The parts are joined with no separator before hashing, so ("ab","c") and ("a","bc") produce
     * the same key.
     */
    public static String joinedKey(String... keys) {
        return hashKey(concatStrings(keys));
    }

    private static String concatStrings(String... strings) {
        StringBuilder sb = new StringBuilder();
        for (String string : strings) {
            sb.append(string);
        }
        return sb.toString();
    }

    public static String toKey(String cacheId) {
        return hashKey(cacheId);
    }


    public static String hashKey(String key) {
        return HashUtils.hash(key);
    }

    private static File getThemeDir(Context context) {
        final File cacheDir = getCacheFile(context, "theme/bitmap");
        cacheDir.mkdirs();
        return cacheDir;
    }

    private static File getWallpaperDir(Context context) {
        final File cacheDir = getCacheFile(context, "wallpaper/bitmap");
        cacheDir.mkdirs();
        return cacheDir;
    }

    private static File getBannerDir(Context context) {
        final File cacheDir = getCacheFile(context, "banner/bitmap");
        cacheDir.mkdirs();
        return cacheDir;
    }

    public static File getThemeFile(Context context,String cacheId){
       // DiskLruCache with one value per entry names its clean file key + ".0". This path lines up
       // with a cache entry only when cacheId is that same key, such as a toKey result.
       return new File(getThemeDir(context).getPath() + File.separator + cacheId + ".0");
    }

    public static File getWallpaperFile(Context context,String cacheId){
        return new File(getWallpaperDir(context).getPath() + File.separator + cacheId + ".0");
    }

    public static File getCacheFile(Context context, String cacheName) {
        String cachePath = null;
        // External storage counts as usable when it is mounted or not removable.
        // getExternalCacheDir can still return null, which falls through to the internal cache
        // below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            final File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                cachePath = externalCacheDir.getPath();
            }
        }
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + cacheName);
    }
    /**
     * Synchronized so concurrent first calls create a single instance. Only the first caller's
     * context is used; later contexts are ignored.
     */
    public static synchronized CacheHelp getInstance(Context context){
        if(instance == null){
            instance = new CacheHelp(context);
        }
        return instance;
    }
}
