/*
 * Keeps three de-duplicated lists of TWPath (theme, wallpaper and wallpaper list), each guarded by
 * synchronizing on the list itself. Adding a new non-null path raises that list's retry counter,
 * may lengthen its retry delay, and notifies the matching NOTIFY_URI through the content resolver.
 * Wallpaper and list adds both notify WallpaperNetworkSource's URI. Each remove returns whether
 * the path was present. clearAll empties the lists but keeps delays and counters.
 */
package com.ralsadex.tw.tw;

import com.ralsadex.hawk.util.MathUtils;
import com.ralsadex.tw.core.base.TWEnvHelp;
import com.ralsadex.tw.tw.theme.network.ThemeNetworkSource;
import com.ralsadex.tw.tw.wallpaper.network.WallpaperNetworkSource;

import java.util.ArrayList;

public class TWPathQueue {
	private ArrayList<TWPath> themePaths = new ArrayList<TWPath>(2);
    private ArrayList<TWPath> wallpaperPaths = new ArrayList<TWPath>(2);
    private ArrayList<TWPath> wallpaperListPaths = new ArrayList<TWPath>(2);
    private long themeDelay = 10000L;
	private int themeRetryCount = 0;
	private long wallpaperDelay = 10000L;
	private int wallpaperRetryCount = 0;
	private long listDelay = 10000L;
	private int listRetryCount = 0;
    
    public long getThemeDelay() {
		return themeDelay;
	}

	public long getWallpaperDelay() {
		return wallpaperDelay;
	}
	
	public long getListDelay() {
		return listDelay;
	}

	/**
	 * Null or already-queued paths return before the counter moves, so only new paths raise the
	 * delay.
	 */
	public void addThemePath(final TWPath path) {
        synchronized (themePaths) {
            if (path == null) { 
            	return;
            }
            if (themePaths.contains(path)) {
            	return ;
            }
            themePaths.add(path);
        }
		
		// The delay update and the notification run after the list lock is released.
		increaseThemeDelay();
		TWEnvHelp.getContentResolver().notifyChange(ThemeNetworkSource.NOTIFY_URI, null);
    }
	
    private void increaseThemeDelay() {
    	if (themeDelay != 60000L) {
			// Counts 1 to 4 leave the delay at 10000, and counts 5 to 9 multiply it by 1. At count
			// 10 it becomes 20000, at 11 it becomes 40000, and at 12 it becomes 80000, which is
			// clamped to 60000. Once the delay equals 60000, the outer check stops all further
			// growth.
			if (++themeRetryCount / 5 > 0) {
				themeDelay = MathUtils.clamp(themeDelay*(themeRetryCount/5), 10000L, 60000L);			
			}
		}
    }
    

    public boolean removeThemePath(final TWPath path) {
        synchronized (themePaths) {
            if (path == null) {
                return false;
            } else {
                // ArrayList.remove(Object) matches by equals, removes only the first match, and
                // returns false when the path is absent.
                return themePaths.remove(path);
            }
        }
    }
    
    
    public void addWallpaperPath(final TWPath path) {
        synchronized (wallpaperPaths) {
            if (path == null) {
            	return;
            }
            if (wallpaperPaths.contains(path)) {
            	return ;
            }
            wallpaperPaths.add(path);
        }
        increaseWallpaperDelay();
        TWEnvHelp.getContentResolver().notifyChange(WallpaperNetworkSource.NOTIFY_URI, null);
    }
	
    private void increaseWallpaperDelay() {
        if (wallpaperDelay != 60000L) {
            // Same growth as the theme delay, driven by the wallpaper counter.
            if (++wallpaperRetryCount / 5 > 0) {
            	wallpaperDelay = MathUtils.clamp(wallpaperDelay*(wallpaperRetryCount/5), 10000L, 60000L);			
            }
        }
    }

    public boolean removeWallpaperPath(final TWPath path) {
        synchronized (wallpaperPaths) {
            if (path == null) {
                return false;
            } else {
                return wallpaperPaths.remove(path);
            }
        }
    }
    
	public void addListPath(final TWPath path) {
		synchronized (wallpaperListPaths) {
			if (path == null) {
            	return;
            }
            if (wallpaperListPaths.contains(path)) {
            	return ;
            }
            wallpaperListPaths.add(path);
        }
        increaseListDelay();
        TWEnvHelp.getContentResolver().notifyChange(WallpaperNetworkSource.NOTIFY_URI, null);
    }
	
    private void increaseListDelay() {
        if (listDelay != 60000L) {
			// Same growth as the theme delay, driven by the list counter.
			if (++listRetryCount / 5 > 0) {
				listDelay = MathUtils.clamp(listDelay*(listRetryCount/5), 10000L, 60000L);			
			}
		}
    }

    public boolean removeListPath(final TWPath path) {
        synchronized (wallpaperListPaths) {
            if (path == null) {
                return false;
            } else {
                return wallpaperListPaths.remove(path);
            }
        }
    }
    
    /**
     * Each list is locked and cleared on its own, so the three clears together are not atomic.
     */
    public void clearAll() {
        synchronized (themePaths) {
        	themePaths.clear();
        }
        synchronized (wallpaperPaths) {
        	wallpaperPaths.clear();
        }
        synchronized (wallpaperListPaths) {
        	wallpaperListPaths.clear();
        }
    }
}
