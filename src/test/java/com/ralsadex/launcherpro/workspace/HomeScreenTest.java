/*
 * Tests the launcher home screen at a 1080x1920 dp configuration: the workspace pages, the dock,
 * the page indicator, and the app drawer with its letter index. It also checks how installs and
 * removals reach those views. Apps are installed through TestLauncher before the activity starts.
 * The helpers then read back each part as title@place text, tap views by injecting a zero-length
 * drag at their centre, and open the drawer with a menu key press. start, items, where, settle and
 * the drag helpers come from the static import of DragDropTest, and c keeps the controller so a
 * test can restart the same launcher or send it a new intent.
 */
package com.ralsadex.launcherpro.workspace;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.TestLauncher;
import com.ralsadex.launcherpro.appdrawer.fastsearch.HabitChangeBar;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchKeyView;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.indicator.IndicatorView;
import com.ralsadex.launcherpro.prefs.PrefsHelper;
import com.ralsadex.launcherpro.sdkbridge.IconBridge;
import com.ralsadex.launcherpro.workspace.view.Workspace;
import com.ralsadex.settings.LauncherSettingActivity;
import com.ralsadex.settings.SettingsInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.ralsadex.launcherpro.common.drag.DragDropTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LauncherActivity> c;

    private ViewGroup view(int id) {
        return (ViewGroup) c.get().getGlTopContainer().findViewById(id);
    }

    /** title@place of each item the part shows. */
    private String shown(int id) {
        String s = "";
        // Every entry is followed by a space, so the expected strings end with a trailing space.
        for (ItemView v : items(view(id), null)) s += v.getItemInfo().getTitle() + "@" + where(v) + " ";
        return s;
    }

    /** Taps v; returns the package of the activity started. */
    private String tap(View v) {
        Rect r = new Rect();
        // Uses container coordinates so that the centre matches the coordinates that drag injects
        // into the top container.
        DragController.getRectInContainer(v, r);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        TestLauncher.drag(c.get().getGlTopContainer(), r.centerX(), r.centerY(), r.centerX(), r.centerY(), 0);
        Intent i = shadowOf(app).getNextStartedActivity();
        // Returns null when the tap started nothing.
        return i == null ? null : i.getComponent().getPackageName();
    }

    private void menu() {
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Pending main-looper work runs between the down and up events before the up is
        // dispatched.
        ShadowLooper.idleMainLooper();
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    @Test
    public void startShowsAppsFromData() throws Exception {
        ComponentName dial = TestLauncher.install("p.dial", "Dialer", Intent.ACTION_DIAL);
        TestLauncher.install("p.cam", "Camera", MediaStore.ACTION_IMAGE_CAPTURE); // SDK types: dock
        TestLauncher.install("p.mail", "Mail");
        TestLauncher.install("p.wx", "\u5fae\u4fe1");
        c = start(null);
        // The icon bridge classifies the ACTION_DIAL app as "dialer".
        assertEquals("dialer", IconBridge.getInstance().getAppType(dial));
        assertNotNull(IconBridge.getInstance().getStreamDrawable().getBitmap());
        assertNotNull(SettingsInit.getPreferences());
        String home = shown(R.id.workspace) + shown(R.id.dock);
        // Workspace places are column,row on the first page, starting at row 1, while the dock
        // places are slot indexes in install order of the dialer and camera.
        assertEquals("Launcher Pro@0,1 Mail@1,1 \u5fae\u4fe1@2,1 Dialer@dock0 Camera@dock1 ", home);
        IndicatorView ind = (IndicatorView) view(R.id.indicator);
        // One page exists and page 0 is current.
        assertEquals("1 0", ind.getCount() + " " + ind.getCurrent());
        assertTrue(PrefsHelper.getInstance(app).getBoolean("key_first_enter", false));
        // Starting again with the existing controller must show the same layout, so the first
        // start's placement is kept.
        c = start(c);
        assertEquals(home, shown(R.id.workspace) + shown(R.id.dock));
    }

    @Test
    public void pagesLaunchingAndKeys() throws Exception {
        TestLauncher.install("p.dial", "Dialer", Intent.ACTION_DIAL);
        // Twenty more apps, p10 to p29, overflow the first page and give a second one.
        for (int i = 10; i < 30; i++) TestLauncher.install("p" + i, "App" + i);
        c = start(null);
        LauncherActivity a = c.get();
        Workspace ws = (Workspace) view(R.id.workspace);
        IndicatorView ind = (IndicatorView) view(R.id.indicator);
        // Two right-to-left swipes from x 900 to x 100; with only two pages the second swipe stays
        // on page 1, so scrollX is one screen width, 1080.
        for (int i = 0; i < 2; i++) TestLauncher.drag(a.getGlTopContainer(), 900, 800, 100, 800, 0); // no 3rd page
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("2 1 1080", ind.getCount() + " " + ind.getCurrent() + " " + ws.getScrollX());
        assertEquals("p26", tap(((ViewGroup) ws.getChildAt(1)).getChildAt(0)));
        assertEquals("p.dial", tap(items(view(R.id.dock), null).get(0)));
        menu();
        assertTrue(view(R.id.drawer_search).isShown());
        assertEquals("p10", tap(items(view(R.id.drawer_search), "App10").get(0)));
        // The first back closes the drawer; the second, on the home screen, must not finish the
        // launcher.
        a.onBackPressed();
        assertFalse(view(R.id.drawer_search).isShown());
        a.onBackPressed();
        assertFalse(a.isFinishing());
        menu();
        // A new MAIN intent while the drawer is open closes the drawer and returns to page 0.
        c.newIntent(new Intent(Intent.ACTION_MAIN));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("false 0 0", view(R.id.drawer_search).isShown() + " " + ind.getCurrent() + " " + ws.getCurrentPage());
        a.hideStatusBar();
        a.showStatusBar();
        // Showing the bar right after hiding it still leaves FLAG_FULLSCREEN set; the flag only
        // clears after the looper advances about 350 ms.
        assertEquals(1024, a.getWindow().getAttributes().flags & 1024); // FLAG_FULLSCREEN
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        assertEquals(0, a.getWindow().getAttributes().flags & 1024);
    }

    @Test
    public void drawerGroupsAndPackageChanges() throws Exception {
        // Installs one app per Latin letter except D, each titled with its letter followed by "x".
        for (char ch = 'A'; ch <= 'Z'; ch++) if (ch != 'D') TestLauncher.install("p." + ch, ch + "x");
        TestLauncher.install("p.map", "\u5730\u56fe"); // D, with no Latin D app
        TestLauncher.install("p.wx", "\u5fae\u4fe1");
        TestLauncher.install("p.n", "1Note");
        c = start(null);
        menu();
        ViewGroup drawer = view(R.id.drawer_search), list = (ViewGroup) drawer.getChildAt(1);
        String keys = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            keys += ((SearchKeyView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getTitle();
        }
        // Child 0 is the HabitChangeBar row, followed by A to Z, with # last for titles that begin
        // with a digit, such as 1Note.
        assertEquals("\u21c6ABCDEFGHIJKLMNOPQRSTUVWXYZ#", keys);
        // Because A is child 1, child 23 is W and child 4 is D.
        assertEquals(1, items((ViewGroup) list.getChildAt(23), "\u5fae\u4fe1").size()); // W
        assertEquals(1, items((ViewGroup) list.getChildAt(4), "\u5730\u56fe").size());
        // Before any toggle, the guide column ends at the right edge of the 1080-wide screen.
        assertEquals(1080, drawer.getChildAt(0).getRight()); // the guide column
        // The first tap sets leftMode and moves both the row-2 key and the guide column to x 0.
        // The second tap clears it and puts them back at 1052, 28 px from the right edge.
        for (int i = 0; i < 2; i++) {
            tap(list.getChildAt(0)); // the HabitChangeBar
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            assertEquals(i == 0, HabitChangeBar.leftMode);
            assertEquals(i == 0 ? "0 0" : "1052 1052", ((ViewGroup) list.getChildAt(2)).getChildAt(1).getLeft() + " " + drawer.getChildAt(0).getLeft());
        }
        TestLauncher.drag(c.get().getGlTopContainer(), 540, 1500, 540, 300, 0);
        assertTrue(list.getScrollY() > 0);
        // A pause and resume returns the scrolled drawer list to the top.
        c.pause().resume();
        assertEquals(0, list.getScrollY());
        TestLauncher.install("p.zed", "Zed");
        added("p.zed", false); // auto shortcut off: the drawer only
        assertEquals("0 1", items(view(R.id.workspace), "Zed").size() + " " + items(drawer, "Zed").size());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Tapping this row in the settings screen turns automatic shortcuts on for the launcher,
        // so the next fresh install also gets a workspace shortcut.
        Robolectric.buildActivity(LauncherSettingActivity.class).setup().get()
                .findViewById(com.ralsadex.settings.R.id.layout_auto_shortcut).performClick();
        ComponentName yak = TestLauncher.install("p.yak", "Yak");
        added("p.yak", false);
        added("p.zed", true); // a replaced app gets none
        assertEquals("1 1 0", items(view(R.id.workspace), "Yak").size() + " " + items(drawer, "Yak").size()
                + " " + items(view(R.id.workspace), "Zed").size());
        // The activity is removed from the package manager before the broadcast, so both the
        // workspace and the drawer must drop it once the change settles.
        shadowOf(app.getPackageManager()).removeActivity(yak);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:p.yak")));
        settle();
        assertEquals(0, items(view(R.id.workspace), "Yak").size() + items(drawer, "Yak").size());
    }

    /**
     * Sends PACKAGE_ADDED with EXTRA_REPLACING false for a fresh install or true for an update,
     * then waits through settle.
     */
    private void added(String pkg, boolean replacing) throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        settle();
    }
}
