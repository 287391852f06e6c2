/*
 * Sets the app up by process. The package's own process launches the SDK, statistics, icon bridge,
 * feedback, package receivers and settings; the ":theme_store" process only sets up its
 * environment and statistics; any other process fails a JUnit assertion. It keeps a reference to
 * the current LauncherActivity so SDK ready and refresh callbacks can be forwarded to it.
 */
package com.ralsadex.launcherpro;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsadex.hawk.ts.sdk.SdkCallback;
import com.ralsadex.hawk.ts.sdk.SdkConfig;
import com.ralsadex.hawk.ts.sdk.SdkLauncher;
import com.ralsadex.launcherpro.common.receivers.AppMonitor;
import com.ralsadex.mailfeedback.FeedbackHelper;
import com.ralsadex.settings.SettingsInit;
import com.ralsadex.tw.core.base.TWEnvHelp;
import com.ralsadex.tw.core.common.StatisticsApi;

import junit.framework.Assert;

public class LauncherApplication extends Application
{
    private LauncherActivity activity;
    /**
     * Set only in the main process, after the SDK launch; it stays null in the theme store
     * process.
     */
    private static LauncherApplication instance = null;
    private AppMonitor appMonitor;

    public static LauncherApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        String packageName = getPackageName();
        // getProcessName returns null when no running process matches, and equals(null) is false,
        // so that case ends in the assertion.
        if (packageName.equals(getProcessName(this)))
        {
            initMainProcess();
        }
        else if ((packageName + ":theme_store").equals(getProcessName(this)))
        {
            initThemeStoreProcess();
        }
        else
        {
            // Assert.assertTrue(false) throws JUnit's AssertionFailedError, stopping start-up in
            // any unknown process.
            Assert.assertTrue(false);
        }

    }

    private void initMainProcess()
    {
        SdkConfig sdkConfig = SdkLauncher.launch(this, new SdkCallback()
        {
            @Override
            public void onSdkReady()
            {
                // Callbacks that arrive before LauncherActivity.onCreate calls setActivity are
                // dropped.
                if (activity != null)
                {
                    activity.onDataReady();
                }
            }

            @Override
            public void onSdkRefresh()
            {
                if (activity != null)
                {
                    activity.refreshAll();
                }
            }

            @Override
            public void onSdkClosed()
            {
            }
        });
        StatisticsApi.init(this, true, true);
        com.ralsadex.launcherpro.sdkbridge.IconBridge.init(sdkConfig);
        instance = this;

        new FeedbackHelper().init(this);
        initReceivers();
        SettingsInit.init(this);

    }

    private void initThemeStoreProcess()
    {
        TWEnvHelp.initEnv(this);
        StatisticsApi.init(this, false, true, true);
    }

    private void initReceivers()
    {
        registerPackageReceivers();
    }

    private void registerPackageReceivers()
    {
        appMonitor = new AppMonitor();

        IntentFilter appFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // The package scheme is needed for install, remove and change broadcasts, which carry a
        // package URI.
        appFilter.addDataScheme("package");
        registerReceiver(appMonitor, appFilter);

        // External-application broadcasts carry no data URI, so they get a second filter without a
        // scheme that goes to the same receiver.
        appFilter = new IntentFilter();
        appFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        appFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        registerReceiver(appMonitor, appFilter);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
    }

    public LauncherActivity getActivity()
    {
        return activity;
    }

    public void setActivity(LauncherActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Finds this process's name by matching its pid among the running app processes; returns null
     * when none match.
     */
    static String getProcessName(Context context)
    {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
        {
            if (info.pid == pid)
            {
                return info.processName;
            }
        }
        return null;
    }
}
