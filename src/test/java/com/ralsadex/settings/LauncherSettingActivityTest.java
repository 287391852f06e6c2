/*
 * Drives the settings screens of LauncherSettingActivity, AboutActivity and FeedbackActivity under
 * Robolectric, against the stub server started in setUp. start builds the settings activity into
 * a. The tap helpers click a view after advancing the looper clock 600 ms and return the activity
 * that was started. text reads an id from the latest dialog first and from a second. until polls
 * for conditions reached on worker threads, and other test classes reuse it. set writes private
 * fields by reflection, and setUp uses it to reset ClickUtils.lastClickTime before fetching the
 * shared SettingStore.
 */
package com.ralsadex.settings;

import android.accounts.*;
import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.TestLauncher;
import com.ralsadex.serviceconfiguration.*;
import com.ralsadex.settings.about.AboutActivity;
import com.ralsadex.settings.dialog.*;
import com.ralsadex.settings.feedback.FeedbackActivity;
import com.ralsadex.settings.network.NetworkUrls;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.function.BooleanSupplier;

import static com.ralsadex.settings.R.id.*;
import static com.ralsadex.settings.R.string.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    SettingStore store;
    Activity a;

    @Before
    public void setUp() throws Exception {
        stubserver.StubServer.start();
        set(ClickUtils.class, "lastClickTime", -1000L); // forget the clock of earlier tests
        store = SettingsInit.getPreferences();
    }

    static void set(Object o, String field, Object v) throws Exception {
        // When o is a Class, the field is looked up on it and set as a static field; otherwise it
        // is looked up on o's own class.
        java.lang.reflect.Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, v);
    }

    /** Idles the main looper, with real time for worker threads, until c (5 s at most). */
    public static void until(BooleanSupplier c) throws Exception {
        // Each of at most 100 rounds advances the looper clock 100 ms and sleeps 50 ms of real
        // time. The condition is not asserted, so callers must check the result themselves.
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Taps v 600 ms after the last tap; returns the activity it started. */
    Intent tap(View v) {
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        v.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    Intent tap(int id) { return tap(v(id)); }
    View v(int id) { return a.findViewById(id); }

    String text(int id) {
        // If the latest dialog has the id, its text wins over the activity's; a dismissed dialog
        // still counts while it is the latest shown.
        View t = dialog() == null ? null : dialog().findViewById(id);
        return ((TextView) (t == null ? v(id) : t)).getText().toString();
    }

    String s(int id) { return a.getString(id); }
    void start() { a = Robolectric.buildActivity(LauncherSettingActivity.class).setup().get(); }
    boolean on(int id) { return ((Switch) v(id)).isChecked(); }
    Dialog dialog() { return ShadowDialog.getLatestDialog(); }
    String toast() { return ShadowToast.getTextOfLatestToast(); }

    @Test
    public void opensOrFinishesWithoutInit() throws Exception {
        store.put("key_auto_shortcut", "true");
        start();
        assertEquals("Launcher settings", text(tv_title));
        assertTrue(on(switch_auto_shortcut));
        set(SettingsInit.class, "store", null);
        set(SettingsInit.class, "appContext", null);
        set(ServiceConfiguration.getInstance(), "mContext", null);
        a = Robolectric.buildActivity(LauncherSettingActivity.class).create().get();
        assertEquals(s(tip_setting_not_init), toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void defaultLauncherRow() {
        start();
        tap(layout_defaultlauncher);
        assertEquals(s(tip_cancel_default_launcher), toast());
        // Once the launcher's home filter is cleared it is not the default home, so the row is
        // shown and opens the home settings.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName(app, LauncherActivity.class));
        start();
        assertEquals(View.VISIBLE, v(layout_defaultlauncher).getVisibility());
        assertEquals(android.provider.Settings.ACTION_HOME_SETTINGS, tap(layout_defaultlauncher).getAction());
    }

    @Test
    public void autoShortcut() throws Exception {
        start();
        tap(layout_auto_shortcut);
        assertTrue(on(switch_auto_shortcut));
        assertEquals("true", store.get("key_auto_shortcut"));
        for (int n : new int[]{4, 6, 5}) {
            // 4 or 6 taps on the title leave the debug row hidden and 5 show it; each batch is
            // followed by 2 s of idle time.
            for (int i = 0; i < n; i++) v(tv_setting_switch).performClick();
            ShadowLooper.idleMainLooper(2000, MILLISECONDS);
            assertEquals(n == 5 ? View.VISIBLE : View.GONE, v(layout_dev_debug).getVisibility());
        }
        tap(layout_dev_debug);
        assertTrue(on(switch_dev_debug));
        assertEquals("true", store.get("key_dev_debug"));
    }

    @Test
    public void iconLayoutDialog() throws Exception {
        start();
        int[] radios = {radio_54, radio_44};
        // i runs 1 then 0, so each round first sees the choice saved by the round before: radio_54
        // is checked, then radio_44 is chosen to store 4x4, then the reverse stores 5x4.
        for (int i = 1; i >= 0; i--) {
            tap(layout_icon_layout);
            RadioGroup g = dialog().findViewById(radio_group);
            assertEquals(radios[1 - i], g.getCheckedRadioButtonId());
            g.check(radios[i]);
            dialog().findViewById(tv_ok).performClick();
            assertEquals(i == 1 ? "4x4" : "5x4", store.get("key_icon_layout_type"));
        }
    }

    @Test
    public void rate() {
        start();
        String id = "details?id=com.ralsadex.launcherpro";
        assertEquals("market://" + id, tap(layout_grade).getDataString());
        // With checkActivities on, intents with no handler are not started; once only an https
        // viewer exists, the rate row uses the web store page.
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(TestLauncher.install("b.web", "Web"), web);
        assertEquals("https://play.google.com/store/apps/" + id, tap(layout_grade).getDataString());
    }

    @Test
    public void updateCheck() throws Exception {
        start();
        tap(layout_update);
        // This click comes with no looper advance after the tap above, so it must not open a
        // second dialog.
        v(layout_update).performClick(); // too soon
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        until(() -> dialog() instanceof NewVersionDialog);
        assertEquals("Faster folders and a new weather widget.", text(tv_version_descript));
        assertEquals("Current version: 1.0", text(tv_current_version));
        assertEquals(View.VISIBLE, v(tv_update_symbol).getVisibility());
        tap(dialog().findViewById(tv_ok));
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        tap(layout_update);
        Dialog check = dialog();
        // After cancel, no result dialog may replace the check dialog even after the full wait.
        check.findViewById(R.id.cancle).performClick();
        until(() -> false);
        assertSame(check, dialog());
        // Installed from the store: OK opens the store page.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        tap(layout_update);
        until(() -> dialog() instanceof NewVersionDialog);
        assertTrue(tap(dialog().findViewById(tv_ok)).getDataString().startsWith("market://"));
        // With the installed version code raised to 200, the check reports that no new version
        // exists.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 200;
        tap(layout_update);
        until(() -> dialog() instanceof NoNewVersionDialog);
        assertTrue(dialog().isShowing());
        stubserver.StubServer.stop(); // a failed check closes its dialog and shows no result
        tap(layout_update);
        Dialog failed = dialog();
        until(() -> !failed.isShowing());
        assertFalse(failed.isShowing());
        assertSame(failed, dialog());
        stubserver.StubServer.start();
        // Without an active network the check shows only the network toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(layout_update);
        assertEquals(s(check_network), toast());
    }

    @Test
    public void aboutPage() throws Exception {
        start();
        Intent intent = tap(layout_about);
        // The about page's links come from the configuration fetch, so the test waits for that
        // value before building AboutActivity.
        until(() -> ServiceConfiguration.getInstance().getValue(FacebookLinkUrl.class).getValue() != null);
        Activity about = a = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("1.0", text(tv_version));
        assertEquals("https://facebook.example/launcher", tap(layout_facebook).getDataString());
        assertEquals("https://plus.example/launcher", tap(layout_bbs).getDataString());
        // Triplets of row id, expected page title and expected URL, so the loop steps by 3.
        Object[] pages = {layout_services, "Terms of service", NetworkUrls.termsUrl,
                layout_private_expert, "Privacy policy", NetworkUrls.privacyUrl};
        for (int i = 0; i < 6; i += 3) {
            a = about;
            intent = tap((int) pages[i]);
            // The started intent names the page's class, which is loaded from the component name
            // and built with the same intent.
            a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            assertEquals(pages[i + 1], text(tv_title));
            // The WebView is the second child of the title bar's parent.
            WebView web = (WebView) ((ViewGroup) v(title_layout).getParent()).getChildAt(1);
            assertEquals(pages[i + 2], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void feedbackForm() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("d@x.co", "com.google"));
        String q = "Q" + System.nanoTime();
        // The first round's contact comes from the added account; the second round shows the
        // contact saved by the first successful send.
        for (String contact : new String[]{"d@x.co", "m@x.co"}) {
            start();
            a = Robolectric.buildActivity(FeedbackActivity.class, tap(layout_feedback)).setup().get();
            assertEquals(contact, text(et_contact_way));
            assertEquals("0/500", text(tv_number_of_word));
            assertFalse(v(btn_submit).isEnabled());
            ((EditText) v(et_question_descript)).setText(q);
            assertEquals(q.length() + "/500", text(tv_number_of_word));
            // A contact without a domain is refused with the email error toast.
            assertEquals(s(tip_email_error), send("m@"));
            if (contact.startsWith("d")) {
                assertEquals(s(thx_feedback), send("m@x.co"));
                assertTrue(a.isFinishing());
            } else { // the server refuses the same feedback twice
                assertEquals(s(tip_feedback_fail), send(contact));
                assertTrue(v(et_question_descript).isEnabled() && v(btn_submit).isEnabled());
                stubserver.StubServer.stop(); // a network failure after the refusal is shown too
                assertEquals(s(tip_feedback_fail), send(contact));
                assertTrue(v(btn_submit).isEnabled());
            }
        }
        assertEquals("m@x.co", Preferences.getSavedContact());
    }

    /**
     * Clears earlier toasts, submits and waits until a toast appears and the form has either
     * finished or re-enabled submit; it returns null if five seconds pass with no toast.
     */
    String send(String contact) throws Exception {
        ((EditText) v(et_contact_way)).setText(contact);
        ShadowToast.reset();
        v(btn_submit).performClick();
        until(() -> toast() != null && (a.isFinishing() || v(btn_submit).isEnabled()));
        return toast();
    }

    @Test
    public void otherDialogs() throws Exception {
        start();
        List<String> calls = new ArrayList<>();
        // Calls records each callback so that their order can be checked at the end.
        SimpleTipDialog.Listener tip = new SimpleTipDialog.Listener() {
            public void onCancel() { calls.add("cancel"); }

            public void onConfirm() { calls.add("ok"); }
        };
        DialogFactory.showSimpleTipDialog(a, tip);
        assertEquals(s(drawer_delete_tip), text(dialog_text));
        dialog().findViewById(tv_ok).performClick();
        DialogFactory.showDeleteFolderTipDialog(a, tip);
        assertEquals("Tip", text(dialog_title));
        assertEquals(s(drawer_delete_folder_tip), text(dialog_text));
        dialog().onBackPressed();
        // Dismissing the loading dialog must clear BaseDialog.currentDialog.
        DialogFactory.showLoadingDialog(a).dismissDialog();
        assertNull(BaseDialog.currentDialog);
        CheckUpdateController c = new CheckUpdateController(a);
        c.setListener(new EmptyDialogListener() {
            public void onCancel() { calls.add("check"); }

            public void onDismiss() { calls.add("closed"); }
        });
        c.show();
        tap(dialog().findViewById(dialog_button2));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog().isShowing());
        // OK on the tip dialog gives ok and back on the folder dialog gives cancel; button2 on the
        // check dialog gives check and then closed.
        assertEquals(Arrays.asList("ok", "cancel", "check", "closed"), calls);
    }
}
