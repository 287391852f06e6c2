package com.ralsadex.launcherpro.common.data;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.LauncherApplication;
import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.common.appdata.AppDataManager;
import com.ralsadex.launcherpro.common.store.FolderInfoStore;
import com.ralsadex.launcherpro.common.store.IconManager;
import com.ralsadex.launcherpro.common.store.ItemStore;
import com.ralsadex.launcherpro.common.store.ShortcutInfoStore;
import com.ralsadex.launcherpro.common.store.ShortcutStore;
import com.ralsadex.launcherpro.data.item.ItemModel;
import com.ralsadex.launcherpro.data.item.ShortcutModel;
import com.ralsadex.launcherpro.model.app.AppInfo;
import com.ralsadex.launcherpro.sdkbridge.IconBridge;
import com.ralsadex.settings.BooleanParser;
import com.ralsadex.settings.SettingStoreException;
import com.ralsadex.settings.SettingsInit;
import com.ralsadex.settings.SettingsInitException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the registered sources on the background thread, brings the stored layout in step with
 * the installed apps, then lets the views bind on the main thread.
 */
public class DataManager {
    /** Something DataManager loads. */
    public interface Source {
        void load(Context context);
    }

    /** A view that shows the loaded data (workspace, dock). */
    public interface Callback {
        void onDataLoaded();
    }

    /** Dock slots filled on the first start, by IconBridge shortcut type: dialer, sms, contacts, camera. */
    private static final int DOCK_TYPES = 4;

    private static DataManager instance;
    private final List<Source> sources = new ArrayList<Source>();
    private final List<Callback> callbacks = new ArrayList<Callback>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean loaded;
    /** Packages installed (not replaced) since the last load. */
    private final Set<String> installed = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public synchronized void register(Source source) {
        if (!sources.contains(source)) {
            sources.add(source);
        }
    }

    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** AppMonitor heard the package installed; the next load may place its apps. */
    public void addInstalled(String packageName) {
        installed.add(packageName);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads everything, then the workspace and the dock bind. */
    public void load() {
        load(false);
    }

    /** Loads everything again, then the launcher refreshes all its parts. */
    public void reload() {
        load(true);
    }

    private void load(final boolean refresh) {
        final Context context = LauncherApplication.getInstance();
        ThreadHelper.postBackground(new Runnable() {
            @Override
            public void run() {
                List<Source> list;
                synchronized (DataManager.this) {
                    list = new ArrayList<Source>(sources);
                }
                for (Source s : list) {
                    s.load(context);
                }
                FolderInfoStore.getInstance().load(context);
                sync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loaded = true;
                        LauncherActivity activity = LauncherApplication.getInstance().getActivity();
                        if (refresh && activity != null) {
                            activity.refreshAll();
                        } else {
                            for (Callback c : new ArrayList<Callback>(callbacks)) {
                                c.onDataLoaded();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the items of apps no longer installed, brings the titles of app items in step with
     * their apps and fits the workspace to its rows. On the first start (no items yet) every app is
     * placed, the dock getting the dialer, sms, contacts and camera apps first; later only apps
     * newly installed while the auto-shortcut setting is on get a shortcut at the end of the
     * workspace.
     */
    @SuppressWarnings("unchecked")
    private void sync() {
        AppDataManager apps = AppDataManager.getInstance();
        ShortcutStore desktop = ShortcutStore.getInstance();
        ShortcutInfoStore dock = ShortcutInfoStore.getInstance();
        desktop.fitRows();
        List<ItemStore<? extends ItemModel>> stores = new ArrayList<ItemStore<? extends ItemModel>>();
        stores.add(desktop);
        stores.add(dock);
        stores.add(IconManager.getInstance());
        boolean firstStart = true;
        Map<ComponentName, Long> placed = new HashMap<ComponentName, Long>();
        for (ItemStore<? extends ItemModel> store : stores) {
            for (ItemModel m : store.getAll()) {
                firstStart = false;
                if (m.getItemType() != LauncherProvider.ITEM_TYPE_APP) {
                    continue;
                }
                AppInfo app = apps.getApp(m.getComponent());
                if (app == null) {
                    store.remove(m.getId());
                } else {
                    placed.put(m.getComponent(), m.getId());
                    if (!app.getTitle().equals(m.getTitle())) {
                        m.setTitle(app.getTitle());
                        ((ItemStore<ItemModel>) store).update(m);
                    }
                }
            }
        }
        if (firstStart && IconBridge.getInstance() != null) {
            AppInfo[] dockApps = new AppInfo[DOCK_TYPES];
            for (AppInfo app : apps.getAllItems()) {
                int type = IconBridge.getInstance().getShortcutType(app.getComponentName());
                if (type >= 0 && type < DOCK_TYPES && dockApps[type] == null) {
                    dockApps[type] = app;
                }
            }
            int position = 0;
            for (AppInfo app : dockApps) {
                if (app != null) {
                    ItemModel m = new ItemModel();
                    fill(m, app, LauncherProvider.CONTAINER_DOCK);
                    m.setCell(position++, 0);
                    placed.put(app.getComponentName(), dock.add(m));
                }
            }
        }
        boolean autoShortcut = isAutoShortcutEnabled();
        // An app with no item gets an id of its own below -1, by which the drawer finds it.
        long unplaced = -1;
        for (AppInfo app : apps.getAllItems()) {
            Long id = placed.get(app.getComponentName());
            if (id == null && (firstStart || autoShortcut && installed.contains(app.getPackageName()))) {
                addShortcut(app);
            } else {
                app.getShortcutInfo().setId(id != null ? id : --unplaced);
            }
        }
        installed.clear();
    }

    /** Adds a shortcut of the app at the end of the workspace; the app takes the item's id. */
    public static ShortcutModel addShortcut(AppInfo app) {
        ShortcutModel m = new ShortcutModel();
        fill(m, app, LauncherProvider.CONTAINER_DESKTOP);
        ShortcutStore.getInstance().placeAtEnd(m);
        app.getShortcutInfo().setId(ShortcutStore.getInstance().add(m));
        return m;
    }

    /** A read failure leaves the setting off, as the settings screen shows it. */
    private static boolean isAutoShortcutEnabled() {
        try {
            return BooleanParser.parse(SettingsInit.getPreferences().get("key_auto_shortcut"));
        } catch (SettingsInitException | SettingStoreException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Makes m an app item of the app (title, intent) in the container. */
    public static void fill(ItemModel m, AppInfo app, long container) {
        m.setTitle(app.getTitle());
        m.setIntent(app.getIntent());
        m.setItemType(LauncherProvider.ITEM_TYPE_APP);
        m.setContainer(container);
    }
}
