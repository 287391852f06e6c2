/*
 * Checks how LauncherActivity handles the results of widget picking, widget configuration and
 * shortcut creation. Each test starts the launcher with the guide already seen. pick()
 * long-presses the workspace so the launcher starts the picker for an id set on the shadow host,
 * and bind() registers provider info for that id with the shadow AppWidgetManager. Results are
 * then delivered through receiveResult or callOnActivityResult. The tests inspect the workspace
 * view tree for AppWidgetHostView or ItemView children, check AppWidgetHelper.pendingWidgetId, and
 * read the ids the Host shadow recorded as deleted. Request codes 3 (pick) and 6 (configure) are
 * read from started intents, while codes 4 and 5 are fed in directly.
 */
package com.ralsadex.launcherpro.appwidget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.TestLauncher;
import com.ralsadex.launcherpro.common.store.ShortcutStore;
import com.ralsadex.launcherpro.common.view.item.ItemView;
import com.ralsadex.launcherpro.data.item.ShortcutModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.appwidget.AppWidgetManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetResultTest.Host.class)
public class WidgetResultTest {
    /**
     * Replaced on every start(), so a restart inside a test points the other fields at the new
     * activity.
     */
    private ActivityController<LauncherActivity> c;
    private LauncherActivity a;
    private ViewGroup ws;

    private void start() {
        c = TestLauncher.start(true);
        a = c.get();
        // Every view search in these tests starts from this workspace.
        ws = (ViewGroup) a.getGlTopContainer().findViewById(R.id.workspace);
    }

    /**
     * Pops started-for-result entries until one has the requested code, discarding earlier ones;
     * if none matches, the queue runs dry and the loop fails on a null entry.
     */
    private Intent started(int code, String action, int id) {
        IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()).requestCode != code) {
        }
        assertEquals(action, r.intent.getAction());
        // The id extra defaults to 0 when absent, so a missing extra fails the comparison for any
        // nonzero id.
        assertEquals(id, r.intent.getIntExtra(EXTRA_APPWIDGET_ID, 0));
        return r.intent;
    }

    /** A long press on an empty spot: the picker starts for the id the host allocates. */
    private Intent pick(int id) {
        // Lets the launcher finish loading before the press.
        TestLauncher.idle();
        // The shadow host hands out exactly this id on its next allocation, which the launcher
        // must store as pendingWidgetId.
        shadowOf(AppWidgetHelper.getHost()).setAppWidgetIdToAllocate(id);
        // The point is the horizontal middle at nine tenths of the height; a 1000x1500 workspace,
        // for example, gives 500,1350.
        int x = ws.getWidth() / 2, y = ws.getHeight() * 9 / 10;
        // Start and end are the same point with a 1000 ms hold, which makes this a long press in
        // place rather than a drag.
        TestLauncher.drag(ws, x, y, x, y, 1000);
        assertEquals(id, AppWidgetHelper.pendingWidgetId);
        // Picker requests use request code 3 and must carry the allocated id.
        return started(3, ACTION_APPWIDGET_PICK, id);
    }

    /** As the picker binds id. */
    private AppWidgetProviderInfo bind(int id, String configure) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("w", "w.Clock");
        // A null configure component means the provider has no configuration step.
        info.configure = configure == null ? null : new ComponentName("w", configure);
        // The provider info gets an empty ActivityInfo and ApplicationInfo rather than null.
        info.providerInfo = new ActivityInfo();
        info.providerInfo.applicationInfo = new ApplicationInfo();
        // The info is returned so a test can change its configure field later; the launcher sees
        // that change on the next result.
        shadowOf(getInstance(a)).addBoundWidget(id, info);
        return info;
    }

    private static Intent id(int id) {
        return new Intent().putExtra(EXTRA_APPWIDGET_ID, id);
    }

    /**
     * Collects v and all of its descendants, parent before children, into l.
     */
    private List<View> views(View v, List<View> l) {
        l.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), l);
        }
        return l;
    }

    private boolean hasWidget(int id) {
        for (View v : views(ws, new ArrayList<View>())) {
            if (v instanceof AppWidgetHostView && ((AppWidgetHostView) v).getAppWidgetId() == id) {
                return true;
            }
        }
        return false;
    }

    private Intent item(String title) {
        for (View v : views(ws, new ArrayList<View>())) {
            // Only the first ItemView with that title counts; null means no such item is shown.
            if (v instanceof ItemView && title.equals(((ItemView) v).getItemInfo().getTitle())) {
                return ((ItemView) v).getItemInfo().getIntent();
            }
        }
        return null;
    }

    @Test
    public void pickedWidgetIsAddedAndKeptAcrossRestart() {
        start();
        Intent picker = pick(7);
        bind(7, null);
        shadowOf(a).receiveResult(picker, RESULT_OK, id(7));
        assertTrue(hasWidget(7));
        assertEquals(-1, AppWidgetHelper.pendingWidgetId);
        // Destroying and starting again shows that the widget is read back from storage, not only
        // kept in memory.
        c.pause().stop().destroy();
        start();
        assertTrue(hasWidget(7));
    }

    @Test
    public void cancelledPickFreesTheId() {
        start();
        // The view count before the pick lets the test check that a cancelled pick adds no view at
        // all.
        int before = views(ws, new ArrayList<View>()).size();
        shadowOf(a).receiveResult(pick(5), RESULT_CANCELED, null);
        assertEquals(-1, AppWidgetHelper.pendingWidgetId);
        // A cancelled picker must free the allocated id through deleteAppWidgetId.
        assertTrue(Host.deleted.contains(5));
        assertEquals(before, views(ws, new ArrayList<View>()).size());
    }

    @Test
    public void configureThenAddOrCancel() {
        start();
        Intent picker = pick(8);
        AppWidgetProviderInfo info = bind(8, "w.Setup");
        shadowOf(a).receiveResult(picker, RESULT_OK, id(8));
        // With a configure component bound, an OK from the picker starts that component with
        // request code 6 instead of adding the widget.
        Intent setup = started(6, ACTION_APPWIDGET_CONFIGURE, 8);
        assertEquals("w.Setup", setup.getComponent().getClassName());
        // A code-6 result without a widget id must add nothing.
        shadowOf(a).callOnActivityResult(6, RESULT_OK, new Intent()); // no widget id: nothing added
        assertFalse(hasWidget(8));
        // The launcher rechecks configure on each result: while it is still set, another OK starts
        // configuration again, and after it is cleared the next OK adds the widget.
        shadowOf(a).receiveResult(setup, RESULT_OK, id(8));
        setup = started(6, ACTION_APPWIDGET_CONFIGURE, 8);
        assertFalse(hasWidget(8));
        info.configure = null;
        shadowOf(a).receiveResult(setup, RESULT_OK, id(8));
        assertTrue(hasWidget(8));
        picker = pick(9);
        bind(9, "w.Setup");
        shadowOf(a).receiveResult(picker, RESULT_OK, id(9));
        // Cancelling configuration of 9 frees only 9, resets the pending id and leaves the already
        // added 8 alone.
        shadowOf(a).receiveResult(started(6, ACTION_APPWIDGET_CONFIGURE, 9), RESULT_CANCELED, null);
        assertEquals(-1, AppWidgetHelper.pendingWidgetId);
        assertTrue(Host.deleted.contains(9));
        assertFalse(hasWidget(9) || Host.deleted.contains(8));
    }

    @Test
    public void result5AddsOrToasts() {
        start();
        // pick() only starts the picker here; its result arrives under request code 5 instead of
        // 3.
        pick(11);
        bind(11, null);
        shadowOf(a).callOnActivityResult(5, RESULT_OK, id(11));
        pick(12);
        // A cancelled code-5 result shows the app_not_install toast and frees the pending id 12,
        // while 11, already added, is not freed.
        shadowOf(a).callOnActivityResult(5, RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.app_not_install), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.deleted.contains(12));
        assertFalse(Host.deleted.contains(11));
        assertTrue(hasWidget(11));
    }

    @Test
    public void shortcutResultAndHandedIntentAreAdded() {
        start();
        // A code-4 result carrying a target intent, a name and an 8x8 icon becomes a workspace
        // shortcut.
        shadowOf(a).callOnActivityResult(4, RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // A shortcut intent handed straight to handleIntent, without an icon, is also added.
        a.handleIntent(new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Web"));
        assertEquals("tel:1", item("Call").getDataString());
        assertEquals(Intent.ACTION_VIEW, item("Web").getAction());
        for (ShortcutModel m : ShortcutStore.getInstance().getAll()) {
            // Among the stored models, only "Call" has an icon; the title is the assertion
            // message, so a failure names the shortcut.
            assertEquals(m.getTitle(), "Call".equals(m.getTitle()), m.getIcon() != null);
        }
    }

    @Test
    public void destroyStopsListening() {
        start();
        AppWidgetHost host = AppWidgetHelper.getHost();
        // The host listens after start and must stop when the activity is destroyed.
        assertTrue(shadowOf(host).isListening());
        c.pause().stop().destroy();
        assertFalse(shadowOf(host).isListening());
    }

    /** Records the ids the launcher frees. */
    @Implements(AppWidgetHost.class)
    public static class Host extends ShadowAppWidgetHost {
        /**
         * Static so the tests can read it without holding the shadow instance; it is only appended
         * to, and the tests check membership with contains.
         */
        static List<Integer> deleted = new ArrayList<Integer>();

        @Implementation
        protected void deleteAppWidgetId(int id) {
            // Recording replaces the real deletion.
            deleted.add(id);
        }
    }
}
