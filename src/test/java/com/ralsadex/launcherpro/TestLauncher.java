package com.ralsadex.launcherpro;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralsadex.launcherpro.prefs.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: installs apps into Robolectric's PackageManager, starts the launcher, sends touches. */
public final class TestLauncher {
    private TestLauncher() {
    }

    /** Installs a launchable app pkg/.Main labelled label that also answers the given actions. */
    public static ComponentName install(String pkg, String label, String... actions) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo ai = spm.addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        ai.applicationInfo.nonLocalizedLabel = label;
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(cn, main);
        for (String action : actions) {
            IntentFilter f = new IntentFilter(action);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            spm.addIntentFilterForActivity(cn, f);
        }
        return cn;
    }

    /** Lets the main looper run 1.5 s of fake time, with short real pauses for the worker threads. */
    public static void idle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts LauncherActivity as Android would (its Application first), laid out at 1080x1920. */
    public static ActivityController<LauncherActivity> start(boolean guideSeen) {
        if (guideSeen) {
            PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("key_is_show_guide_view", true);
        }
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        idle();
        layout(controller.get());
        return controller;
    }

    public static void layout(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Sends a down, moves in steps and an up to the view, from (x0,y0) to (x1,y1); holdMs before moving. */
    public static void drag(View target, float x0, float y0, float x1, float y1, long holdMs) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (holdMs > 0) {
            ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        }
        long now = t + holdMs;
        for (int i = 1; i <= 10; i++) {
            now += 16;
            target.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, now + 16, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
    }
}
