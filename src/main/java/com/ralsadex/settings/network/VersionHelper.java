package com.ralsadex.settings.network;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionHelper {
    /** Installed version code of this app; 0 if it cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
