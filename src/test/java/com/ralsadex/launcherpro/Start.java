/*
 * Starts one activity under Robolectric and reports what it shows. The test first starts the stub
 * server, then resolves the activity class from the `activity` system property and, for theme
 * store classes, reruns the application as the `:theme_store` process. It then registers a set of
 * system apps and optionally marks the guide as seen. After that it builds the activity and
 * advances its main looper. Finally it lays out the decor view at 1080x1920, prints every visible
 * non-empty text depth-first and writes the window as a PNG named after the activity class.
 */
package com.ralsadex.launcherpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ralsadex.launcherpro.prefs.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches the activity named by -Dactivity under Robolectric with the
 * stub server up, after LauncherApplication (in the activity's process), lets its looper run, prints the
 * texts it shows and saves a PNG of its window under target/. -DguideSeen=true starts after the first-run guide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The stub server goes up before any process setup or activity creation runs.
        stubserver.StubServer.start();
        String name = System.getProperty("activity", LauncherActivity.class.getName());
        // A short name is resolved against the launcher package, for example ".LauncherActivity"
        // becomes "com.ralsadex.launcherpro.LauncherActivity".
        if (name.startsWith(".")) name = "com.ralsadex.launcherpro" + name;
        // An unknown name fails with ClassNotFoundException, and a class that is not an Activity
        // fails with ClassCastException; either one ends the test.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        // Only classes under com.ralsadex.tw. get the theme store process; every other activity
        // runs with the default process list.
        if (name.startsWith("com.ralsadex.tw.")) {
            startProcess(":theme_store");
        }
        // The device's own apps, as a phone would have them.
        TestLauncher.install("com.android.dialer", "Phone", Intent.ACTION_DIAL);
        // Messages and Contacts need filters with a data scheme, which install() cannot express
        // with its action-only filters, so these are added on top of what install() registers.
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addCategory(Intent.CATEGORY_DEFAULT);
        sms.addDataScheme("smsto");
        IntentFilter contacts = new IntentFilter(Intent.ACTION_VIEW);
        contacts.addCategory(Intent.CATEGORY_DEFAULT);
        contacts.addDataScheme("content");
        contacts.addDataAuthority("com.android.contacts", null);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addIntentFilterForActivity(TestLauncher.install("com.android.mms", "Messages"), sms);
        pm.addIntentFilterForActivity(TestLauncher.install("com.android.contacts", "Contacts"), contacts);
        TestLauncher.install("com.android.camera", "Camera", MediaStore.ACTION_IMAGE_CAPTURE);
        TestLauncher.install("com.android.deskclock", "Clock", AlarmClock.ACTION_SHOW_ALARMS);
        TestLauncher.install("com.android.calendar", "Calendar");
        TestLauncher.install("com.android.browser", "Browser");
        TestLauncher.install("com.android.gallery", "Gallery");
        // Boolean.getBoolean reads the system property and is true only for the text "true",
        // ignoring case.
        if (Boolean.getBoolean("guideSeen")) {
            // The flag is written before the activity is built, so the activity already sees it
            // during creation.
            PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("key_is_show_guide_view", true);
        }
        // setup() carries the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Twenty rounds give 2 s of fake main-looper time plus 1 s of real sleep, so worker
        // threads can post their results back.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The decor view is measured and laid out at exactly 1080x1920, so the printed texts and
        // the image reflect that screen size.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== " + name + " shows:");
        printTexts(root);
        // Drawing produces real pixels because of the class's NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is written as target/<SimpleName>.png relative to the working directory; if
        // target/ does not exist, FileOutputStream throws.
        File out = new File("target", type.getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== window saved to " + out.getAbsolutePath());
    }

    /** Runs LauncherApplication.onCreate again as the named process of this package would. */
    static void startProcess(String suffix) {
        // The cast below requires the Robolectric application to be a LauncherApplication.
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName() + suffix, android.os.Process.myPid(), null);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The single entry replaces the process list and stays in place afterwards, so code that
        // reads the running processes sees the process name "<package><suffix>" from now on.
        shadowOf(am).setProcesses(Collections.singletonList(info));
        ((LauncherApplication) context).onCreate();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are printed in child-index order, depth-first, and empty texts are left out.
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
