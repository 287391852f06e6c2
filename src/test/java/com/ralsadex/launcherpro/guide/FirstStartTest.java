/*
 * Robolectric tests of first and later launches: the guide, the startup permission request and
 * what each answer triggers, the delayed loading of search data and the icon menu, and dock
 * badges. One in-memory ContentProvider class is registered under the sms, call_log and contacts
 * authorities before each test and seeded with rows. Permission answers are fed back as the
 * activity result Android delivers, after the permissions are granted on the shadow application.
 * Loading runs on worker threads, so advance() interleaves fake main-looper time with real sleeps,
 * and the timing asserts follow its 250 ms steps.
 */
package com.ralsadex.launcherpro.guide;

import android.content.*;
import android.content.pm.PackageManager;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.launcherpro.*;
import com.ralsadex.launcherpro.common.observer.ContactObserver;
import com.ralsadex.launcherpro.iconmenu.IconMenuManager;
import com.ralsadex.launcherpro.prefs.PrefsHelper;
import com.ralsadex.launcherpro.search.index.SearchManager;
import com.ralsadex.settings.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    /**
     * The four permissions of the startup request, in the order the request is expected to list
     * them.
     */
    static final String[] ALL = {READ_CONTACTS, READ_CALL_LOG, READ_SMS, ACCESS_COARSE_LOCATION};

    /** The sms, call_log and contacts stores: one in-memory table answering any selection. */
    public static class Store extends ContentProvider {
        /**
         * Each provider instance owns its own database, so the three authorities never share rows.
         */
        SQLiteDatabase db;

        public boolean onCreate() {
            // A null path gives an in-memory database that is lost when the test ends.
            db = SQLiteDatabase.create(null);
            // One table carries the columns all three stores are queried for, so the same class
            // can serve sms, calls and contacts.
            db.execSQL("CREATE TABLE t(_id INTEGER PRIMARY KEY, read INT, type INT, new INT, name, number, date INT, display_name, data1)");
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The URI is ignored: projection, selection, arguments and order go straight to the
            // one table, so any path under the authority reads the same rows.
            return db.query("t", p, s, a, null, null, o);
        }

        /**
         * Writes are accepted and do nothing.
         */
        public Uri insert(Uri u, ContentValues v) { return null; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static SQLiteDatabase store(String authority) {
        // Creates the provider, registers it under the authority and returns its database so the
        // caller can seed rows.
        return Robolectric.buildContentProvider(Store.class).create(authority).get().db;
    }

    @Before
    public void stores() {
        SQLiteDatabase sms = store("sms"), calls = store("call_log");
        // Two unread messages and one read one; the Messages dock icon is expected to show 2.
        for (int read : new int[]{0, 0, 1}) sms.execSQL("INSERT INTO t(read) VALUES(" + read + ")");
        // Call-log type 3 is a missed call and type 1 an incoming call, so three missed calls give
        // a badge of 3; the missed rows carry number 553 and date 3.
        for (int t : new int[]{3, 3, 3, 1}) calls.execSQL("INSERT INTO t(type,new,number,date) VALUES(?,1,?,?)", new Object[]{t, "55" + t, t});
        store("com.android.contacts").execSQL("INSERT INTO t(display_name,data1) VALUES('Ann','777')");
    }

    static void grant(String... p) {
        // Makes later permission checks pass; the request result itself is delivered separately by
        // answer().
        shadowOf(getApplication()).grantPermissions(p);
    }

    static Object pref(String key) {
        // Reads the raw map, so a key that was never written gives null rather than a default
        // value.
        return getApplication().getSharedPreferences(PrefsHelper.PREFS_NAME, Context.MODE_PRIVATE).getAll().get(key);
    }

    static void set(String... keys) {
        for (String k : keys) PrefsHelper.getInstance(getApplication()).putBoolean(k, true);
    }

    /** Runs the main looper s seconds of fake time, with real sleeps for the worker threads. */
    static void advance(double s) throws Exception {
        // Runs s × 4 steps of 250 ms, so advance(1.5) runs 6 steps; each step also sleeps 30 ms of
        // real time so worker threads can finish.
        for (int i = 0; i < s * 4; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** Answers the permission request as Android does (an activity result). */
    static void answer(LauncherActivity a, int code, String[] p, int... r) {
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, p)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, r);
        // The "@android:requestPermissions:" target sends the result to the permission callback; 0
        // means granted and -1 denied.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", code, -1, data);
    }

    static SearchManager search() {
        return SearchManager.getInstance(getApplication());
    }

    static ShadowActivity.PermissionsRequest asked(LauncherActivity a) {
        // Null until the activity has requested a permission.
        return shadowOf(a).getLastRequestedPermission();
    }

    /** Guide, its finish, the startup request; granted: dialog at 2 s, search data at 10 s, icon menu at 20 s. */
    @Test
    public void firstStartGranted() throws Exception {
        LauncherActivity a = TestLauncher.start(false).get();
        // On a first start nothing is requested before the guide is dismissed.
        assertNull(asked(a));
        a.getGlTopContainer().findViewById(R.id.guide_start).performClick();
        assertNull(a.getGlTopContainer().findViewById(R.id.guide_start));
        assertNull(a.getGlTopContainer().findViewById(R.id.iv_launcher_load));
        advance(1);
        // The startup request, code 1, follows about 1 s after the guide's start button is
        // pressed.
        assertEquals(1, asked(a).requestCode);
        assertArrayEquals(ALL, asked(a).requestedPermissions);
        // The grant comes before the answer, so any permission check made while the answer is
        // handled passes.
        grant(ALL);
        answer(a, 1, ALL, 0, 0, 0, 0);
        advance(1.5);
        // 1.5 s after the answer there is no dialog; by 2 s the guide dialog is showing.
        assertNull(ShadowDialog.getLatestDialog());
        advance(0.5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppUtils.hasSeenGuide(a));
        assertEquals(true, pref("key_first_enter"));
        assertEquals(true, pref("key_is_show_guide_view"));
        advance(7);
        // Search data is not loaded 9 s after the answer but is by 11 s, with the seeded contact's
        // number.
        assertFalse(search().isLoaded());
        advance(2);
        assertEquals("777", search().getContacts().get(0).detail);
        assertFalse(IconMenuManager.getInstance().isLoaded());
        advance(10);
        // By 21 s the icon menu is loaded and lists the missed-call number first.
        assertEquals("553", IconMenuManager.getInstance().getRecentContacts().get(0).number);
    }

    /** Denied: no dialog, no load, no crash. */
    @Test
    public void firstStartDenied() throws Exception {
        LauncherActivity a = TestLauncher.start(false).get();
        a.getGlTopContainer().findViewById(R.id.guide_start).performClick();
        advance(1);
        answer(a, 1, ALL, -1, -1, -1, -1);
        // Twenty-five seconds is longer than every delay of the granted path, so any late load
        // would have shown up.
        advance(25);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(search().isLoaded() || IconMenuManager.getInstance().isLoaded());
    }

    /** Later start: spinner until the workspace enters, then unread SMS / missed calls on the dock icons; no 2nd dialog. */
    @Test
    public void laterStartBadges() throws Exception {
        set("key_is_show_guide_view", "key_first_enter", GuideDialog.KEY_SEEN);
        grant(ALL);
        TestLauncher.install("com.dial", "Phone", Intent.ACTION_DIAL);
        IntentFilter f = new IntentFilter(Intent.ACTION_SENDTO);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("smsto");
        shadowOf(getApplication().getPackageManager())
                .addIntentFilterForActivity(TestLauncher.install("com.sms", "Messages"), f);
        // Only created, not yet started, so the loading spinner and its animation can be checked
        // before the workspace enters.
        ActivityController<LauncherActivity> c = Robolectric.buildActivity(LauncherActivity.class).create();
        ViewGroup top = c.get().getGlTopContainer();
        View spinner = top.findViewById(R.id.iv_launcher_load);
        assertNull(top.findViewById(R.id.guide_start));
        assertTrue(((View) spinner.getParent()).getVisibility() == View.VISIBLE && spinner.getAnimation() != null);
        c.start().resume().visible();
        advance(1.5);
        assertNull(top.findViewById(R.id.iv_launcher_load));
        // The first dock row holds Phone, then Messages: 3 missed calls and 2 unread messages.
        ViewGroup row = (ViewGroup) ((ViewGroup) top.findViewById(R.id.dock)).getChildAt(0);
        assertEquals(3, (int) ReflectionHelpers.getField(row.getChildAt(0), "badge"));
        assertEquals(2, (int) ReflectionHelpers.getField(row.getChildAt(1), "badge"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The index (apps, contacts) is built at start; the stored flag loads the icon menu too. */
    @Test
    public void searchIndexWithContactFlag() throws Exception {
        set("key_is_contact_permission_granted");
        grant(READ_CONTACTS, READ_CALL_LOG);
        TestLauncher.install("com.alpha", "Alpha");
        TestLauncher.start(true);
        advance(1);
        assertFalse(search().isIndexNeeded());
        assertEquals("Alpha", search().getItems().get(0).title);
        assertEquals("Ann", search().getContacts().get(0).title);
        advance(20);
        assertTrue(IconMenuManager.getInstance().isLoaded());
    }

    /** requestContactPermission (code 2): denied stores false and toasts; granted stores true and loads. */
    @Test
    public void contactPermission() throws Exception {
        LauncherActivity a = TestLauncher.start(false).get();
        // This request uses code 2, kept apart from the startup request's code 1.
        a.requestContactPermission();
        assertEquals(2, asked(a).requestCode);
        answer(a, 2, new String[]{READ_CONTACTS}, -1);
        // A denial stores false rather than leaving the key absent.
        assertEquals(false, pref("key_is_contact_permission_granted"));
        assertEquals("Until you grant the permission, we canot display the contacts", ShadowToast.getTextOfLatestToast());
        a.requestContactPermission();
        grant(READ_CONTACTS);
        answer(a, 2, new String[]{READ_CONTACTS}, 0);
        assertEquals(true, pref("key_is_contact_permission_granted"));
        // After the grant, contacts reach the search data within a second.
        advance(1);
        assertEquals("Ann", search().getContacts().get(0).title);
    }

    /** A change of the launcher's items rebuilds the search index; onDestroy unregisters the observer. */
    @Test
    public void contactObserver() throws Exception {
        ActivityController<LauncherActivity> c = TestLauncher.start(true);
        advance(0.5);
        ContentValues v = new ContentValues();
        v.put("title", "Zed");
        v.put("container", LauncherProvider.CONTAINER_DESKTOP);
        v.put("itemType", LauncherProvider.ITEM_TYPE_SHORTCUT);
        // Inserting a desktop shortcut through the items URI makes the index rebuild, adding Zed
        // as its last item.
        getApplication().getContentResolver().insert(LauncherProvider.ITEMS_URI, v);
        advance(1);
        assertEquals("Zed", search().getItems().get(search().getItems().size() - 1).title);
        c.destroy();
        // After onDestroy, neither the activity's flag nor the resolver's observers on CONTENT_URI
        // show a ContactObserver.
        assertFalse(c.get().hasContactObserver());
        for (ContentObserver o : shadowOf(c.get().getContentResolver()).getContentObservers(LauncherProvider.CONTENT_URI)) {
            assertFalse(o instanceof ContactObserver);
        }
    }
}
