/*
 * Drives the launcher by touch events sent to its GLTopContainer and checks where items end up,
 * live and after restarts. touch() dispatches one event, then advances the main looper 800 ms
 * after a down or 20 ms after anything else. drag() turns view rectangles in container coordinates
 * into touch points. items() and where() find shown ItemViews by title and describe their cell or
 * dock slot. start() and settle() restart the launcher and wait for its background work, so each
 * position can be checked as read back from the database. The tests cover moving to cells, the
 * dock and the indicator, cancelling, folders, deletion with a confirm dialog, the icon layout
 * setting and dragging from the drawer.
 */
package com.ralsadex.launcherpro.common.drag;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.TestLauncher;
import com.ralsadex.launcherpro.common.data.ThreadHelper;
import com.ralsadex.launcherpro.common.manager.ActionCenter;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.dock.view.DockLayout;
import com.ralsadex.launcherpro.preview.DragPreview;
import com.ralsadex.launcherpro.workspace.view.ScreenFolderView;
import com.ralsadex.launcherpro.workspace.view.ScreenFragment;
import com.ralsadex.launcherpro.workspace.view.Workspace;
import com.ralsadex.settings.LauncherSettingActivity;
import com.ralsadex.settings.dialog.SimpleTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Long press, moves and up sent to the GLTopContainer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class DragDropTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LauncherActivity> c;

    private ViewGroup top() {
        return c.get().getGlTopContainer();
    }

    /**
     * The view with this id under the top container, cast to ViewGroup.
     */
    private ViewGroup v(int id) {
        return (ViewGroup) top().findViewById(id);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        // After a down, 800 ms pass before the next event, so the press has been held that long;
        // other events get 20 ms.
        ShadowLooper.idleMainLooper(action == ACTION_DOWN ? 800 : 20, TimeUnit.MILLISECONDS);
    }

    /** Long-presses v, moves to fractions fx, fy of view onto, ends there. */
    private void drag(View v, int onto, float fx, float fy, int end) {
        Rect r = new Rect();
        // The rectangle is in the container's coordinates, so its centre can be sent straight to
        // top().
        DragController.getRectInContainer(v, r);
        touch(ACTION_DOWN, r.centerX(), r.centerY());
        DragController.getRectInContainer(v(onto), r);
        // The move and the end land on the same point; passing ACTION_MOVE as the end leaves the
        // drag running so its state can be inspected.
        touch(ACTION_MOVE, r.left + fx * r.width(), r.top + fy * r.height());
        touch(end, r.left + fx * r.width(), r.top + fy * r.height());
    }

    private void dragTo(View v, int x, int y) {
        // The workspace is treated as 4 columns by 5 rows, so cell (x,y) is aimed at its centre;
        // cell 1,1, for example, gives fractions .375 and .3.
        drag(v, R.id.workspace, (x + .5f) / 4, (y + .5f) / 5, ACTION_UP);
    }

    /** Shown item views under g titled title (any if null). */
    public static List<ItemView> items(ViewGroup g, String title) {
        List<ItemView> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            ItemView.ItemInfo info = v instanceof ItemView ? ((ItemView) v).getItemInfo() : null;
            // A title falls back to the label when it is null. Matching items are not searched
            // further, while a non-matching or hidden ItemView that is a ViewGroup is searched for
            // nested items.
            if (info != null && v.isShown() && (title == null || title.equals(info.getTitle() != null ? info.getTitle() : info.getLabel()))) {
                out.add((ItemView) v);
            } else if (v instanceof ViewGroup) {
                out.addAll(items((ViewGroup) v, title));
            }
        }
        return out;
    }

    private ItemView item(String title) {
        // Throws IndexOutOfBoundsException when no shown item has that title.
        return items(top(), title).get(0);
    }

    /** "x,y" on a page, "dockN" in the dock. */
    public static String where(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Any view whose params are not ScreenFragment's is taken as a dock item; other params
        // would throw ClassCastException.
        return lp instanceof ScreenFragment.LayoutParams ? ((ScreenFragment.LayoutParams) lp).cellX + "," + ((ScreenFragment.LayoutParams) lp).cellY
                : "dock" + ((DockLayout.LayoutParams) lp).getPosition();
    }

    /** Lets the worker finish its tasks, then the main looper run. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A marker task posted to the worker counts the latch down when the worker reaches it; the
        // wait is capped at 20 s, and its result is ignored.
        ThreadHelper.postBackground(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        TestLauncher.idle();
    }

    /** Starts the launcher; destroys old first (a restart, data read back from the DB). */
    public static ActivityController<LauncherActivity> start(ActivityController<LauncherActivity> old) throws InterruptedException {
        if (old != null) {
            old.pause().stop().destroy();
        }
        ActivityController<LauncherActivity> c = TestLauncher.start(true);
        // onDataReady is called directly, then the worker and looper are settled, and the layout
        // is redone so positions reflect the loaded data.
        c.get().onDataReady();
        settle();
        TestLauncher.layout(c.get());
        return c;
    }

    @Test
    public void dragMovesAndRestores() throws Exception {
        TestLauncher.install("p.phone", "Phone", "android.intent.action.DIAL");
        // "ABC".split("") yields "A", "B" and "C", giving three launchable apps.
        for (String s : "ABC".split("")) TestLauncher.install("p." + s, s);
        c = start(null);
        DragController dc = ((Workspace) v(R.id.workspace)).getDragController();
        drag(item("A"), R.id.workspace, .625f, .7f, ACTION_MOVE); // 675,1198: cell 2,3
        assertTrue(dc.isDragging());
        DragView dv = dc.getDragInfo().dragView;
        // The drag view is centred on the finger's x, to within 1 px.
        assertEquals(675, dv.getTranslationX() + dv.getWidth() / 2f, 1);
        assertTrue(v(R.id.delete_zone).isShown());
        DragPreview p = c.get().findViewById(R.id.drag_preview);
        // A cell width of 270 is one quarter of the 1080-wide workspace.
        assertTrue(p.isShown() && p.getCell().contains(675, 1198) && p.getCell().width() == 270);
        touch(ACTION_UP, 675, 1198);
        assertFalse(dc.isDragging() || p.isShown() || v(R.id.delete_zone).isShown());
        drag(item("B"), R.id.dock, .7f, .5f, ACTION_UP); // slot 2
        // C is expected back in its own cell, 2,1.
        drag(item("C"), R.id.indicator, .5f, .5f, ACTION_UP); // nothing there: back in place
        dragTo(item("Phone"), 3, 3);
        // A cancelled drag leaves Phone in the cell 3,3 it was just moved to.
        drag(item("Phone"), R.id.workspace, .5f, .5f, ACTION_CANCEL);
        dragTo(item("Phone"), 1, 0); // the weather row takes nothing
        // Positions are checked live, then again after one restart.
        for (int i = 0; i < 2; i++) {
            assertEquals("2,3 dock2 2,1 3,3", where(item("A")) + " " + where(item("B")) + " " + where(item("C")) + " " + where(item("Phone")));
            c = start(c);
        }
    }

    private void press(int id) {
        // Clicks the button with this id in every showing SimpleTipDialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SimpleTipDialog && d.isShowing()) d.findViewById(id).performClick();
    }

    @Test
    public void folderAndDelete() throws Exception {
        for (String s : "ABCD".split("")) TestLauncher.install("p." + s, s);
        c = start(null);
        dragTo(item("A"), 1, 1);
        dragTo(item("C"), 1, 1);
        c = start(c);
        String name = c.get().getString(R.string.foler_default_name);
        // The folder at 1,1 must hold three items after the restart.
        assertEquals("1,1 3", where(item(name)) + " " + ((ScreenFolderView) item(name)).getFolderInfo().getItems().size());
        // One hundredth of the height is the top edge, where the delete zone appears while
        // dragging.
        drag(item("D"), R.id.workspace, .5f, .01f, ACTION_UP); // on the DeleteZone
        assertTrue(items(top(), "D").isEmpty());
        ActionCenter.getInstance().openAppDrawer();
        // Removing the shortcut leaves the app in the drawer.
        assertEquals(1, items(v(R.id.drawer_search), "D").size());
        ActionCenter.getInstance().onBack();
        // Deleting a folder asks for confirmation: cancel keeps it in place, and ok removes it.
        drag(item(name), R.id.workspace, .5f, .01f, ACTION_UP);
        press(com.ralsadex.settings.R.id.tv_cancel);
        drag(item(name), R.id.workspace, .5f, .01f, ACTION_UP);
        assertTrue(item(name).isShown());
        press(com.ralsadex.settings.R.id.tv_ok);
        // Only the launcher's own icon remains on the workspace.
        assertEquals(1, items(v(R.id.workspace), null).size()); // the launcher's icon
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:p.A")));
        settle();
        c = start(c); // neither brings the removed shortcuts back; the drawer still starts them
        assertEquals(1, items(v(R.id.workspace), null).size());
        ActionCenter.getInstance().openAppDrawer();
        ShadowLooper.idleMainLooper();
        Rect r = new Rect();
        DragController.getRectInContainer(items(v(R.id.drawer_search), "D").get(0), r);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // With a zero hold and no movement, this drag is a tap on D in the drawer.
        TestLauncher.drag(top(), r.centerX(), r.centerY(), r.centerX(), r.centerY(), 0);
        assertEquals("p.D", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void iconLayoutSetsRows() throws Exception {
        for (int i = 10; i < 20; i++) TestLauncher.install("p" + i, "App" + i);
        c = start(null);
        dragTo(item("App10"), 3, 4);
        // The launcher is paused while the settings activity changes the layout, then resumed to
        // pick up the change.
        c.pause();
        Activity settings = Robolectric.buildActivity(LauncherSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        settings.findViewById(com.ralsadex.settings.R.id.layout_icon_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioGroup) d.findViewById(com.ralsadex.settings.R.id.radio_group)).check(com.ralsadex.settings.R.id.radio_44);
        d.findViewById(com.ralsadex.settings.R.id.tv_ok).performClick();
        c.resume();
        settle();
        TestLauncher.layout(c.get());
        // With 4 rows, .875 by .875 is the centre of cell 3,3, that is (3+.5)/4 on both axes.
        drag(item("App11"), R.id.workspace, .875f, .875f, ACTION_UP); // cell 3,3 of 4 rows
        c = start(c);
        View app11 = item("App11");
        // In a 4-row layout, row 3 starts at three quarters of the parent's height; App10, left at
        // 3,4 under 5 rows, is expected at 0,1.
        assertEquals("0,1 3,3 " + ((View) app11.getParent()).getHeight() * 3 / 4,
                where(item("App10")) + " " + where(app11) + " " + app11.getTop());
    }

    @Test
    public void drawerDragAddsShortcut() throws Exception {
        TestLauncher.install("p.a", "A");
        c = start(null);
        // The first pass drops on cell 3,3; the second drops on the indicator, and that shortcut
        // is expected at 0,1.
        for (int i = 0; i < 2; i++) {
            ActionCenter.getInstance().openAppDrawer();
            ShadowLooper.idleMainLooper();
            View a = items(v(R.id.drawer_search), "A").get(0);
            drag(a, R.id.workspace, .875f, .7f, ACTION_MOVE); // 945,1198: cell 3,3
            DragPreview p = c.get().findViewById(R.id.adding_preview);
            // While dragging from the drawer, the adding preview covers the target cell and the
            // drawer is hidden.
            assertTrue(p.isShown() && p.getCell().contains(945, 1198) && !v(R.id.drawer_search).isShown());
            assertFalse(v(R.id.delete_zone).isShown() || c.get().findViewById(R.id.drag_preview).isShown());
            touch(ACTION_UP, 945, i == 0 ? 1198 : 1720); // then on the indicator
            // The drawer's icon is visible again after each drop.
            assertEquals(View.VISIBLE, a.getVisibility());
        }
        List<ItemView> all = items(top(), "A");
        assertEquals("0,1 3,3", where(all.get(0)) + " " + where(all.get(1)));
    }
}
