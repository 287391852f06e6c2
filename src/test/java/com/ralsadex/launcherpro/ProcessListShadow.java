package com.ralsadex.launcherpro;

import android.app.ActivityManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collections;
import java.util.List;

/**
 * Android always lists the calling app's own process; Robolectric's list is empty (null) until a test
 * sets one. This host-side shadow answers with the main process, as a device would.
 */
@Implements(ActivityManager.class)
public class ProcessListShadow extends ShadowActivityManager {
    @Implementation
    @Override
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> set = super.getRunningAppProcesses();
        if (set != null) return set;
        return Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null));
    }
}
