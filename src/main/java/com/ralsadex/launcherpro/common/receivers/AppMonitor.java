package com.ralsadex.launcherpro.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.launcherpro.common.appdata.AppDataManager;
import com.ralsadex.launcherpro.common.data.DataManager;

/**
 * Hears apps being installed, removed, changed, or becoming (un)available on external storage,
 * and reloads the app data, a newly installed package told to DataManager first; the reload ends
 * by refreshing the launcher activity on the main thread (DataManager.reload →
 * LauncherActivity.refreshAll) when one exists.
 */
public class AppMonitor extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                DataManager.getInstance().addInstalled(intent.getData().getSchemeSpecificPart());
            }
            AppDataManager.getInstance().reload();
        }
    }
}
