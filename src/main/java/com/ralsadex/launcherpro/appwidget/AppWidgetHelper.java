package com.ralsadex.launcherpro.appwidget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;

import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.workspace.view.Workspace;

/**
 * The launcher's AppWidgetHost, and the widget id waiting while a widget is picked or configured.
 */
public class AppWidgetHelper {
    public static final int HOST_ID = 1024;
    /** The request code configuration results come back with. */
    public static final int REQUEST_CONFIGURE = 6;

    /** The widget id being added, -1 when none. */
    public static int pendingWidgetId = -1;

    private static AppWidgetHost host;

    public static void init(LauncherActivity activity) {
        host = new AppWidgetHost(activity.getApplicationContext(), HOST_ID);
        host.startListening();
    }

    public static AppWidgetHost getHost() {
        return host;
    }

    /** Allocates a widget id and starts the system widget picker for it (result 3). */
    public static void pickWidget(LauncherActivity activity) {
        pendingWidgetId = host.allocateAppWidgetId();
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId);
        activity.startActivityForResult(intent, 3);
    }

    /** Starts the provider's configure activity for the widget id (result REQUEST_CONFIGURE). */
    public static void configureWidget(AppWidgetProviderInfo info, int appWidgetId, LauncherActivity activity) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setComponent(info.configure);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        activity.startActivityForResult(intent, REQUEST_CONFIGURE);
    }

    /** The add was cancelled: frees the pending id if one is still held; the workspace stays as it was. */
    public static void onAddCanceled(Workspace workspace) {
        if (pendingWidgetId != -1) {
            host.deleteAppWidgetId(pendingWidgetId);
            pendingWidgetId = -1;
        }
    }

    public static void release() {
        if (host != null) {
            host.stopListening();
        }
    }
}
