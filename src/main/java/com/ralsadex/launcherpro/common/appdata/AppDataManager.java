package com.ralsadex.launcherpro.common.appdata;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ralsadex.launcherpro.common.data.DataManager;
import com.ralsadex.launcherpro.common.util.PinyinUtils;
import com.ralsadex.launcherpro.model.app.AppInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every launchable activity (MAIN/LAUNCHER) the PackageManager knows, in letter groups by title.
 */
public class AppDataManager implements DataManager.Source {
    private static AppDataManager instance;
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    private Map<ComponentName, AppInfo> byComponent = new HashMap<ComponentName, AppInfo>();

    public static synchronized AppDataManager getInstance() {
        if (instance == null) {
            instance = new AppDataManager();
        }
        return instance;
    }

    @Override
    public void load(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> list = new ArrayList<AppInfo>();
        Map<ComponentName, AppInfo> map = new HashMap<ComponentName, AppInfo>();
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            AppInfo app = new AppInfo(ri, pm);
            list.add(app);
            map.put(app.getComponentName(), app);
        }
        // Sorted by the letter group the drawer and the adding list file each app under (its
        // upper-cased first pinyin letter, '#' after Z), then by title.
        final Map<AppInfo, String> keys = new HashMap<AppInfo, String>();
        for (AppInfo app : list) {
            String key = PinyinUtils.getPinyin(app.getTitle()).substring(0, 1).toUpperCase();
            keys.put(app, key.matches("[A-Z]") ? key : "~");
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(list, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                int byGroup = keys.get(a).compareTo(keys.get(b));
                return byGroup != 0 ? byGroup : collator.compare(a.getTitle(), b.getTitle());
            }
        });
        synchronized (this) {
            apps = list;
            byComponent = map;
        }
    }

    public synchronized Collection<AppInfo> getAllItems() {
        return new ArrayList<AppInfo>(apps);
    }

    public synchronized AppInfo getApp(ComponentName cn) {
        return cn != null ? byComponent.get(cn) : null;
    }

    /** The app whose ShortcutInfo has this id (its item's, or its own below -1), or null. */
    public synchronized AppInfo getAppByItemId(long itemId) {
        for (AppInfo app : apps) {
            if (itemId != -1 && app.getShortcutInfo().getId() == itemId) {
                return app;
            }
        }
        return null;
    }

    /** A package was added, removed or changed: reloads the apps and refreshes what shows them. */
    public void reload() {
        DataManager.getInstance().reload();
    }
}
