/*
 * Static helpers used by the settings screens for toasts, launcher-role checks, guarded activity
 * starts, network and version queries, and opening the configured social pages. Some helpers read
 * the context kept by SettingsInit and give fallbacks such as 0 or false before init, while others
 * use the context they are given. The social links prefer the value parsed into
 * ServiceConfiguration and fall back to NetworkUrls when it is missing or empty. Every intent
 * started here goes through startActivitySafely.
 */
package com.ralsadex.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralsadex.launcherpro.prefs.PrefsHelper;
import com.ralsadex.serviceconfiguration.AConfigurationValue;
import com.ralsadex.serviceconfiguration.FacebookLinkUrl;
import com.ralsadex.serviceconfiguration.GooglePlusUrl;
import com.ralsadex.serviceconfiguration.ServiceConfiguration;
import com.ralsadex.settings.feedback.EmailValidator;
import com.ralsadex.settings.network.NetworkUrls;
import com.ralsadex.settings.network.VersionHelper;

public class AppUtils {
    /** Set by GuideDialog when it is shown. */
    public static final String KEY_GUIDE_DIALOG_SEEN = "key_guide_dialog_seen";
    /**
     * Installer package name of the Play Store, compared with the actual installer in
     * canDownloadDirectly.
     */
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** True when this app answers the HOME intent by default. */
    public static boolean isDefaultLauncher(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY resolves to the chosen home app; with several launchers and no
        // default, the platform returns its chooser, whose package is not this app's, so the
        // result is false.
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /** Opens the system's default-home chooser. */
    public static void setAsDefaultLauncher(Activity activity) {
        // If no activity handles this settings action, the failure is caught and nothing opens.
        startActivitySafely(activity, new Intent(Settings.ACTION_HOME_SETTINGS));
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        // A non-Activity context, such as the application context, has no task to start into, so
        // NEW_TASK is added or startActivity would throw.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Installed version code; 0 before SettingsInit.init. */
    public static int getVersionCode() {
        Context context = SettingsInit.getContext();
        return context == null ? 0 : VersionHelper.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty string rather than null, so callers can display the result directly.
            return "";
        }
    }

    /** Apps installed from Play must update through Play; others may fetch the APK themselves. */
    public static boolean canDownloadDirectly() {
        Context context = SettingsInit.getContext();
        if (context == null) {
            return false;
        }
        // getInstallerPackageName is null for side-loaded or adb installs, which does not equal
        // the Play package, so those installs may download directly.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return !PLAY_STORE_PACKAGE.equals(installer);
    }

    public static void openFacebook(Context context) {
        openUrl(context, configuredUrl(FacebookLinkUrl.class, NetworkUrls.homeUrl));
    }

    public static void openBbs(Context context) {
        openUrl(context, configuredUrl(GooglePlusUrl.class, NetworkUrls.supportUrl));
    }

    private static String configuredUrl(Class<? extends AConfigurationValue<String>> clazz, String fallback) {
        AConfigurationValue<String> value = ServiceConfiguration.getInstance().getValue(clazz);
        // Falls back when the key never reached ServiceConfiguration (null entry) or the server
        // sent an empty string; e.g. an empty FacebookLinkUrl value opens NetworkUrls.homeUrl.
        return value == null || TextUtils.isEmpty(value.getValue()) ? fallback : value.getValue();
    }

    private static void openUrl(Context context, String url) {
        // Uri.parse accepts any string; a URL no app can view only makes startActivitySafely
        // return false.
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** First e-mail address among the device's accounts, or null. */
    public static String getDeviceContact(Context context) {
        try {
            // Accounts are checked in the order returned and the first name that passes
            // EmailValidator wins.
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (EmailValidator.isValid(account.name)) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            // Missing account access is treated the same as finding no address.
            e.printStackTrace();
        }
        return null;
    }

    /** Whether the launcher's guide dialog has been shown before (recorded by GuideDialog). */
    public static boolean hasSeenGuide(Context context) {
        // Defaults to false when the flag was never written.
        return PrefsHelper.getInstance(context).getBoolean(KEY_GUIDE_DIALOG_SEEN, false);
    }
}
