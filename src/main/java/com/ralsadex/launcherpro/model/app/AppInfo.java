/*
 * Builds one launcher entry from a resolved activity: its title, component, icon (themed through
 * IconBridge when present), and a MAIN/LAUNCHER intent. It ends by creating its ShortcutInfo view
 * of itself.
 */
package com.ralsadex.launcherpro.model.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.ralsadex.launcherpro.model.shortcut.ShortcutInfo;
import com.ralsadex.launcherpro.sdkbridge.IconBridge;

/**
 * A launchable activity (MAIN/LAUNCHER) of an installed app. Its ShortcutInfo carries the id of
 * the item that places the app on the home screen.
 */
public class AppInfo {
    private final String title;
    private final ComponentName componentName;
    private final String packageName;
    private final Drawable icon;
    private final Intent intent;
    private final ShortcutInfo shortcutInfo;

    public AppInfo(ResolveInfo info, PackageManager pm) {
        // The interned package name is shared by every AppInfo built for the same package.
        packageName = info.activityInfo.packageName.intern();
        componentName = new ComponentName(packageName, info.activityInfo.name);
        CharSequence label = info.loadLabel(pm);
        // If the label is null, the activity class name is used as the title.
        title = label != null ? label.toString() : info.activityInfo.name;
        Drawable d = info.loadIcon(pm);
        // Without an IconBridge instance, the app's own icon is kept.
        if (IconBridge.getInstance() != null) {
            d = IconBridge.getInstance().getThemedDrawable(d, componentName);
        }
        icon = d;
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        // NEW_TASK lets the intent start from a non-activity context. RESET_TASK_IF_NEEDED resets
        // the target's task when it is brought to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // This runs last, after every field is set, since the ShortcutInfo reads this object
        // through its getters.
        shortcutInfo = new ShortcutInfo(this);
    }

    public String getTitle() {
        return title;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public ShortcutInfo getShortcutInfo() {
        return shortcutInfo;
    }
}
