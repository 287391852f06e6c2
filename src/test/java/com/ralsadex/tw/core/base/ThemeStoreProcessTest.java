/*
 * Robolectric tests of the app's base layer, all working on the one application object the runner
 * provides. The first test starts that application under a given process name, then lays out
 * BaseActivity and FullBaseActivity to check their panels against the screen insets and the
 * status-bar hiding calls. The other two call TWEnvHelp.initEnv first and then check download
 * paths, stored preferences, the language check, the theme store root, the counted connectivity
 * receiver with its listeners, and the permission checks. SystemConfig.useSystemUiFlags is a
 * static field the first test sets and puts back to true.
 */
package com.ralsadex.tw.core.base;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.*;
import android.view.*;

import com.ralsadex.hawk.util.SystemConfig;
import com.ralsadex.tw.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreProcessTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Makes the shadow ActivityManager report exactly one running process, named package name plus
     * suffix and carrying this test's pid, and only then runs Application.onCreate, so onCreate
     * sees that process entry. A second call replaces the list, so the name from an earlier call
     * does not stay behind.
     */
    private void startProcess(String suffix) {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.List.of(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + suffix, android.os.Process.myPid(), null)));
        app.onCreate();
    }

    /**
     * Gap in pixels from v's bottom edge to its parent's bottom edge; for example, a parent 1920
     * high and a v bottom of 1800 give 120. It only means something after layout, which is why
     * callers idle the main looper first.
     */
    private static int bottomGap(View v) {
        return ((View) v.getParent()).getHeight() - v.getBottom();
    }

    /**
     * True if either hiding method is in effect: the SYSTEM_UI_FLAG_FULLSCREEN bit on the root
     * view or FLAG_FULLSCREEN in the window attributes. & binds tighter than |, so each value is
     * masked by its own flag before the two are combined and compared with zero.
     */
    private static boolean hidden(Activity f) {
        return (f.findViewById(R.id.base_activity_root_view).getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN
                | f.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void themeStoreProcessShowsPanels() {
        // The test expects onCreate under any other process name to fail an assertion;
        // assertThrows catches it so the same application can be started again on the next line.
        assertThrows(AssertionError.class, () -> startProcess(":other"));
        startProcess(":theme_store");
        assertSame(app, TWEnvHelp.getApplicationContext());
        // The bottom inset is read once and checked against the footer gap of both activities.
        int bottom = TWEnvHelp.getScreenInfo().getBottomInset();

        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // A framework one-row layout; the test expects the title panel to hold exactly one child
        // afterwards.
        a.setTitleLayout(android.R.layout.simple_list_item_1);
        a.setContentLayout(0);
        // 7 is used as a whole ARGB color int, and ColorDrawable.getColor is expected to give the
        // same int back.
        a.setTitleBgColor(7);
        // Runs the work posted by the setters and the layout, so positions, background and
        // visibility below are final.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup title = a.findViewById(R.id.base_activity_title_panel);
        assertEquals(TWEnvHelp.getScreenInfo().getTopInset(), title.getTop());
        assertEquals(bottom, bottomGap(a.findViewById(R.id.base_activity_footer_panel)));
        assertEquals(7, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.base_activity_content_panel).getVisibility());
        assertEquals(1, title.getChildCount());
        // The test expects -1 to make the title panel INVISIBLE.
        a.setTitleLayout(-1);
        assertEquals(View.INVISIBLE, title.getVisibility());

        FullBaseActivity f = Robolectric.buildActivity(FullBaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bottom, bottomGap(f.findViewById(R.id.base_activity_footer_panel)));
        // The same sequence runs once with each value of the static flag, so both hiding paths are
        // covered; hidden() accepts either one.
        for (boolean flags : new boolean[]{true, false}) {
            SystemConfig.useSystemUiFlags = flags;
            f.hideStatusBar();
            boolean hidden = hidden(f);
            // While the forced hide is on, showStatusBar must leave the bar hidden. The last check
            // then expects forceHideStatusBar(false) by itself to show the bar again, since
            // showStatusBar is not called after it.
            f.forceHideStatusBar(true);
            f.showStatusBar();
            hidden &= hidden(f);
            f.forceHideStatusBar(false);
            // Set back to true before the assertion, so a failing check does not leave the static
            // field at false.
            SystemConfig.useSystemUiFlags = true;
            assertTrue(hidden && !hidden(f));
        }
    }

    @Test
    public void envPathsFlagsAndLanguage() throws Exception {
        TWEnvHelp.initEnv(app);
        File dir = new File(Environment.getExternalStorageDirectory(), "LauncherPro/ThemeStore/Wallpaper");
        dir.mkdirs();
        // With an empty folder the first call gives sky.jpg. Once sky.jpg exists the second call
        // must give sky(1).jpg, so a name already on disk gets "(1)" before the extension. Each
        // file is created only after its path is checked.
        for (String name : new String[]{"sky.jpg", "sky(1).jpg"}) {
            assertEquals(new File(dir, name).getAbsolutePath(), TWEnvHelp.getDownloadPath(TWEnvHelp.TYPE_WALLPAPER, "sky"));
            new File(dir, name).createNewFile();
        }
        // Theme downloads go into the sibling Theme folder with a .tstp extension; no such file
        // exists, so no suffix is added.
        assertEquals(new File(dir.getParent(), "Theme/sky.tstp").getAbsolutePath(), TWEnvHelp.getDownloadPath(TWEnvHelp.TYPE_THEME, "sky"));
        assertThrows(RuntimeException.class, () -> TWEnvHelp.getDownloadPath(3, "sky"));

        TWEnvHelp.setNetworkWorkSP(app, TWEnvHelp.SP_TYPE_HAVE_UPDATE, true);
        TWEnvHelp.setUpdateFilePath(app, "/u.apk");
        // Both setters are expected to write into the "networkSetting" preferences under the keys
        // read here.
        SharedPreferences sp = app.getSharedPreferences("networkSetting", Context.MODE_PRIVATE);
        assertTrue(sp.getBoolean("haveUpdate", false));
        assertEquals("/u.apk", sp.getString("updateFilePath", null));
        // The same argument gives false and then true, so the call keeps state between calls: a
        // repeated language is reported as the same.
        assertFalse(TWEnvHelp.isThemeDetailsLanguageSome("en"));
        assertTrue(TWEnvHelp.isThemeDetailsLanguageSome("en"));
        // an application without meta-data keeps the default root
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // File.equals compares paths, so this checks the exact fallback root.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ThemeStore/ThemeStore"), TWEnvHelp.getThemeStoreDir());
    }

    @Test
    public void connectivityReceiverAndPermissions() {
        TWEnvHelp.initEnv(app);
        NetworkConnectivityManager m = TWEnvHelp.getNetworkConnectivityManager();
        // The baseline count, since the application may already hold other receivers.
        int n = shadowOf(app).getRegisteredReceivers().size();
        int[] heard = {0};
        // Two goIn calls need two goOut calls before the count is back at n, as the checks at the
        // end show.
        m.goIn();
        m.goIn();
        m.addNetworkConnectivityListener(new NetworkConnectivityManager.ConnectivityListener() {
            @Override
            public void onConnectivityChanged() { // leaves from its own callback; the next still hears
                heard[0] += 10;
                m.removeNetworkConnectivityListener(this);
            }
        });
        m.addNetworkConnectivityListener(() -> heard[0]++);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Two broadcasts, both with no active network. The assertion expects 11: 10 from the
        // listener that removes itself and 1 from the lambda, so only one notification reaches the
        // listeners in all.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Delivers the queued broadcasts on the main looper before heard is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, heard[0]);
        m.goOut();
        assertEquals(n + 1, shadowOf(app).getRegisteredReceivers().size());
        m.goOut();
        assertEquals(n, shadowOf(app).getRegisteredReceivers().size());

        // These two grants alone must not satisfy checkTWPermission; READ_PHONE_STATE is also
        // needed.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE);
        assertFalse(PermissionUtils.checkTWPermission(app));
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        assertTrue(PermissionUtils.checkTWPermission(app) && PermissionUtils.checkAccessNetworkState(app));
    }
}
