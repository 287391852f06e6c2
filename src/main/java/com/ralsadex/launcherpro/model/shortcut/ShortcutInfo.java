package com.ralsadex.launcherpro.model.shortcut;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.ralsadex.launcherpro.model.app.AppInfo;

/**
 * An app as the search and the drawer list it: id is the id of the app's item (-1 until the
 * home screen data is loaded; an app with no item has an id of its own below -1).
 */
public class ShortcutInfo {
    private long id = -1;
    private final AppInfo app;

    public ShortcutInfo(AppInfo app) {
        this.app = app;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return app.getTitle();
    }

    public String getLabel() {
        return app.getTitle();
    }

    public String getPackageName() {
        return app.getPackageName();
    }

    public ComponentName getComponentName() {
        return app.getComponentName();
    }

    public Intent getIntent() {
        return app.getIntent();
    }

    public Drawable getIcon() {
        return app.getIcon();
    }
}
