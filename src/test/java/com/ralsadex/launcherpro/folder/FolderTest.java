/*
 * Robolectric tests that drive launcher folders with synthetic touch events sent to the activity's
 * GL top container. After each event the main looper advances by a fixed number of fake
 * milliseconds, so long presses, delayed actions and close animations resolve at known times. All
 * helpers share the static controller c, so start() must run before any helper that calls c.get(),
 * and restart() replaces it. Views are found by id or by a recursive title search, and positions
 * are read back as cell or dock slots. The folder grid is flattened into a string of titles, and
 * the adding-panel tests reuse these public helpers.
 */
package com.ralsadex.launcherpro.folder;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.graphics.engine.widget.GLEditText;
import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.TestLauncher;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.drag.DragDropTest;
import com.ralsadex.launcherpro.common.manager.AnalyticsManager;
import com.ralsadex.launcherpro.common.store.FolderInfoStore;
import com.ralsadex.launcherpro.common.store.ShortcutStore;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.dock.view.DockLayout;
import com.ralsadex.launcherpro.workspace.view.ScreenFolderView;
import com.ralsadex.launcherpro.workspace.view.ScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Folders driven by touches on the launcher's GLTopContainer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class FolderTest {
    /**
     * Written by start() and restart() and read by every helper; until start() runs, c.get()
     * throws a NullPointerException.
     */
    public static ActivityController<LauncherActivity> c;

    /**
     * Searches only below the GL top container, so a view outside it returns null.
     */
    public static View find(int id) {
        return c.get().getGlTopContainer().findViewById(id);
    }

    /**
     * Runs main-looper tasks that fall due within ms of fake time; the touch helpers depend on
     * this for long-press timers and delayed closes.
     */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    public static void touch(int action, float x, float y, long ms) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with meta state 0; the event is
        // dispatched straight to the container rather than through the window.
        c.get().getGlTopContainer().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle(ms);
    }

    public static void back(long ms) {
        c.get().onBackPressed();
        idle(ms);
    }

    /**
     * The rect is in the container's coordinates, the same space touch() dispatches in, so its
     * centre hits the view.
     */
    public static Rect rect(View v) {
        Rect r = new Rect();
        DragController.getRectInContainer(v, r);
        return r;
    }

    public static void tap(View v) {
        Rect r = rect(v);
        // Down and up come 10 ms apart, far short of drag()'s 800 ms hold, so the gesture counts
        // as a tap; the last 400 ms lets its result play out.
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 10);
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 10);
        idle(400);
    }

    /** Long-presses v and lifts the finger at (x, y). */
    public static void drag(View v, float x, float y) {
        Rect r = rect(v);
        // The 800 ms hold turns the press into a long press that picks the item up, and the single
        // move jumps straight to the target.
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 800);
        touch(MotionEvent.ACTION_MOVE, x, y, 20);
        touch(MotionEvent.ACTION_UP, x, y, 10);
        idle(400);
    }

    /** The shown item view titled (or, an adding tile, named) t. */
    public static ItemView item(View g, String t) {
        // A match needs the view to be shown, so hidden pages and their children never match; a
        // null t throws.
        if (g instanceof ItemView && g.isShown() && (t.equals(((ItemView) g).getItemInfo().getTitle())
                || t.equals(((ItemView) g).getItemInfo().getName()))) {
            return (ItemView) g;
        }
        // Depth-first in child order: the first shown match wins when two views share a title.
        for (int i = 0; g instanceof ViewGroup && i < ((ViewGroup) g).getChildCount(); i++) {
            ItemView v = item(((ViewGroup) g).getChildAt(i), t);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public static ItemView item(String t) {
        return item(c.get().getGlTopContainer(), t);
    }

    /** Cell "x,y" of a workspace item, or "dockN". */
    public static String where(String t) {
        // Any layout params that are not ScreenFragment's are cast to DockLayout's, and an item
        // that is not found throws.
        ViewGroup.LayoutParams lp = item(t).getLayoutParams();
        return lp instanceof ScreenFragment.LayoutParams ? ((ScreenFragment.LayoutParams) lp).cellX + ","
                + ((ScreenFragment.LayoutParams) lp).cellY : "dock" + ((DockLayout.LayoutParams) lp).getPosition();
    }

    public static String cells() {
        ViewGroup g = (ViewGroup) find(R.id.folder_layout);
        StringBuilder b = new StringBuilder();
        // The last child is the add cell, whose title is null, so every expected string ends in
        // "null "; an empty grid gives "".
        for (int i = 0; i < g.getChildCount(); i++) {
            b.append(((ItemView) g.getChildAt(i)).getItemInfo().getTitle()).append(' ');
        }
        return b.toString();
    }

    /** Alpha, Beta, Cat and 微信 installed too; Alpha dropped on Beta makes the folder at cell 1,1. */
    public static void start() {
        for (String m : new String[]{"Alpha", "Beta", "Cat", "\u5fae\u4fe1"}) {
            // Package names come from the title's hashCode, so a test can rebuild the expected
            // package from the title alone.
            TestLauncher.install("p." + m.hashCode(), m);
        }
        c = TestLauncher.start(true);
        ShadowChoreographer.setPaused(true); // animations take their time
        Rect b = rect(item("Beta"));
        // Dropping Alpha on Beta's centre makes a folder in Beta's cell that holds Beta first,
        // then Alpha.
        drag(item("Alpha"), b.centerX(), b.centerY());
    }

    public static void restart() {
        // The full lifecycle is torn down, so anything the new activity shows must come from
        // stored state.
        c.pause().stop().destroy();
        c = TestLauncher.start(true);
    }

    public static View addCell() {
        ViewGroup g = (ViewGroup) find(R.id.folder_layout);
        // The add cell is the grid's last child.
        return g.getChildAt(g.getChildCount() - 1);
    }

    /** In the open folder's adding panel: taps the tiles of these apps, then confirm. */
    public static void toggle(String... names) {
        tap(addCell());
        for (String n : names) {
            tap(item(find(R.id.folder_add_panel), n));
        }
        tap(find(R.id.folder_add_confirm));
    }

    private static void type(String s) {
        EditText e = ((GLEditText) find(R.id.folder_name_edit)).getEditText();
        // Text is committed through an input connection, as a keyboard would send it, so the
        // edit's length limit and its toast apply.
        e.onCreateInputConnection(new EditorInfo()).commitText(s, 1);
    }

    @Test
    public void openRenameAndClose() {
        start();
        ItemView icon = item("Folder");
        long id = ((ScreenFolderView) icon).getFolderInfo().getId();
        // An open folder covers the screen, hiding both the workspace and the dock.
        tap(icon);
        assertTrue(find(R.id.folder).isShown());
        assertFalse(find(R.id.workspace).isShown() || find(R.id.dock).isShown());
        assertEquals("Beta Alpha null ", cells());
        tap(item("Beta"));
        // Tapping an app inside the folder starts it; the package is rebuilt from the title's
        // hashCode.
        assertEquals("p." + "Beta".hashCode(), shadowOf(c.get()).getNextStartedActivity().getComponent().getPackageName());

        EditText edit = ((GLEditText) find(R.id.folder_name_edit)).getEditText();
        tap(find(R.id.folder_name));
        // The name editor opens empty rather than holding the current title.
        assertTrue(edit.isShown() && edit.getText().length() == 0);
        type("Games and more");
        // Fourteen characters are typed; only the first 12 are kept, and a toast reports that the
        // title is too long.
        assertEquals("Games and mo", edit.getText().toString());
        assertEquals(c.get().getString(R.string.foler_title_too_long), ShadowToast.getTextOfLatestToast());
        tap(find(R.id.folder_clean_title));
        assertEquals("", edit.getText().toString());
        touch(MotionEvent.ACTION_DOWN, 540, 950, 10); // the grid's empty second row
        touch(MotionEvent.ACTION_UP, 540, 950, 10);
        // Committing an empty name leaves the old title "Folder" in place.
        assertEquals("Folder", ((ScreenFolderView) icon).getItemInfo().getTitle());
        tap(find(R.id.folder_name));
        type("Tools");
        touch(MotionEvent.ACTION_DOWN, 540, 950, 10);
        touch(MotionEvent.ACTION_UP, 540, 950, 10);
        assertFalse(edit.isShown());
        assertEquals("Tools", ((ScreenFolderView) icon).getItemInfo().getTitle());
        // The new title is stored under the same id in both the folder store and the shortcut
        // store.
        assertEquals("Tools", FolderInfoStore.getInstance().getFolder(id).getTitle());
        assertEquals("Tools", ShortcutStore.getInstance().getShortcut(id).getTitle());

        // 340 ms after Back the folder still shows; 20 ms later it is gone, so the close finishes
        // between 340 and 360 ms.
        back(340);
        assertTrue(find(R.id.folder).isShown());
        idle(20);
        assertFalse(find(R.id.folder).isShown());
        assertTrue(find(R.id.workspace).isShown() && find(R.id.dock).isShown());
        restart();
        // After a restart the renamed folder is still in cell 1,1.
        assertEquals("1,1", where("Tools"));
    }

    @Test
    public void outsideHomeAndRefreshClose() {
        start();
        tap(item("Folder"));
        touch(MotionEvent.ACTION_DOWN, 540, 1500, 10);
        // Touching at y 1500, below the grid, closes the folder.
        touch(MotionEvent.ACTION_UP, 540, 1500, 400);
        assertFalse(find(R.id.folder).isShown());
        tap(item("Folder"));
        ((Folder) find(R.id.folder)).open(); // shown again by open(): Back still closes it
        back(400);
        assertFalse(find(R.id.folder).isShown());
        tap(item("Folder"));
        // A MAIN intent reaches the running activity the way a Home press does.
        c.newIntent(new Intent(Intent.ACTION_MAIN));
        idle(210);
        idle(400); // Home acts 200 ms after the intent
        assertFalse(find(R.id.folder).isShown());
        tap(item("Folder"));
        // refreshAll closes the folder at once and empties its grid.
        c.get().refreshAll();
        assertFalse(find(R.id.folder).isShown());
        assertEquals("", cells());
    }

    @Test
    public void dragOutAndMessages() {
        start();
        tap(item("Folder"));
        Rect r = rect(item("Alpha"));
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 800);
        // Dragging Alpha out closes the folder; with only Beta left, the folder gives way to Beta
        // in its cell.
        touch(MotionEvent.ACTION_MOVE, 675, 513, 400); // over Cat, cell 2,1
        assertFalse(find(R.id.folder).isShown());
        assertEquals("1,1", where("Beta"));
        // 20 during the drag: Beta, which replaced the folder, is dropped onto Cat
        Message m = new Message();
        m.obj = item("Cat");
        AnalyticsManager.getInstance().sendMessage(-1, 9, 20, m);
        touch(MotionEvent.ACTION_UP, 675, 513, 400);
        // Dropping on Cat makes a new folder in Cat's cell, holding Cat, then Beta, then Alpha.
        assertEquals("2,1", where("Folder"));
        ItemView f = item("Folder");
        tap(f);
        assertEquals("Cat Beta Alpha null ", cells());
        // 19 rebuilds only for the open folder
        ScreenFolderView.FolderInfo open = ((ScreenFolderView) f).getFolderInfo();
        // Changing the item list alone does not redraw the grid; only message 19 with a matching
        // id does, so the id -5 changes nothing.
        open.getItems().remove(0);
        m.obj = new ScreenFolderView.FolderInfo(-5, "x");
        AnalyticsManager.getInstance().sendMessage(-1, 9, 19, m);
        assertEquals("Cat Beta Alpha null ", cells());
        m.obj = new ScreenFolderView.FolderInfo(open.getId(), "x");
        AnalyticsManager.getInstance().sendMessage(-1, 9, 19, m);
        assertEquals("Beta Alpha null ", cells());
    }

    @Test
    public void labelsFollowTheirApps() throws Exception {
        // An app handling ACTION_DIAL is placed in the dock, here in dock0.
        TestLauncher.install("p.phone", "Phone", Intent.ACTION_DIAL);
        start();
        for (String m : new String[]{"Alpha", "Cat"}) {
            // Reinstalling the same packages with new labels models an app update.
            TestLauncher.install("p." + m.hashCode(), m + "2");
        }
        TestLauncher.install("p.phone", "Phone2");
        c.get().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:p.phone")));
        DragDropTest.settle();
        assertEquals("dock0", where("Phone2"));
        assertNotNull(item("Cat2"));
        tap(item("Folder")); // the folder keeps its name
        // Alpha's tile in the folder takes the new label, while the folder keeps its own title.
        assertEquals("Beta Alpha2 null ", cells());
    }

    @Test
    public void closeReplacesOrRemoves() {
        TestLauncher.install("p.phone", "Phone", Intent.ACTION_DIAL);
        TestLauncher.install("p.cam", "Cam", MediaStore.ACTION_IMAGE_CAPTURE);
        start();
        tap(item("Folder"));
        // Alpha is already checked as a folder member, so toggling it removes it; closing leaves
        // Beta alone, and it takes the folder's cell while Alpha returns at 1,2.
        toggle("Alpha");
        back(400);
        assertEquals("1,1 1,2", where("Beta") + " " + where("Alpha"));
        // emptied by a drag: the folder makes way for the dragged item, dropped where the finger lifts
        Rect b = rect(item("Beta"));
        drag(item("\u5fae\u4fe1"), b.centerX(), b.centerY());
        tap(item("Folder"));
        toggle("Beta");
        // With Beta removed, 微信 is the folder's only item; dragging it out empties the folder,
        // which is removed, and 微信 lands at 3,2.
        drag(item("\u5fae\u4fe1"), 945, 900);
        assertEquals("3,2 2,2", where("\u5fae\u4fe1") + " " + where("Beta"));
        assertNull(item("Folder"));
        // an empty dock folder goes, and the dock closes the gap 200 ms later
        assertEquals("dock0 dock1", where("Phone") + " " + where("Cam"));
        b = rect(item("Phone"));
        // Cat dropped on Phone makes a dock folder in dock0, with Cam staying at dock1.
        drag(item("Cat"), b.centerX(), b.centerY());
        tap(item("Folder"));
        // Both members are unchecked, so the folder is empty when it closes.
        toggle("Phone", "Cat");
        back(100);
        assertEquals("dock1", where("Cam"));
        idle(150);
        assertEquals("dock0", where("Cam"));
        assertNull(item("Folder"));
    }
}
