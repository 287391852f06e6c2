/*
 * Settings screen for the launcher. It covers stored toggles, a default-launcher prompt with a
 * ripple animation, icon layout choice, store rating, feedback, about and a manual update check.
 * onCreate starts a configuration fetch, loads the SettingStore and starts a SettingsUpdateManager
 * with this activity as its listener; onDestroy detaches and releases that manager. onResume
 * re-reads the switches from the store and refreshes the update badge, and onClick routes each row
 * to its action. The update check goes through UpdateChecker callbacks, and the attachedToWindow
 * and updateCancelled flags decide whether a result dialog still appears.
 */
package com.ralsadex.settings;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ralsadex.analytics.Analytics;
import com.ralsadex.serviceconfiguration.ServiceConfiguration;
import com.ralsadex.settings.about.AboutActivity;
import com.ralsadex.settings.base.TitleActivity;
import com.ralsadex.settings.dialog.CheckUpdateController;
import com.ralsadex.settings.dialog.CheckUpdateDialog;
import com.ralsadex.settings.dialog.DialogFactory;
import com.ralsadex.settings.dialog.Dismissible;
import com.ralsadex.settings.dialog.IconSelectDialog;
import com.ralsadex.settings.dialog.NewVersionDialog;
import com.ralsadex.settings.dialog.NoNewVersionDialog;
import com.ralsadex.settings.download.ApkDownloader;
import com.ralsadex.settings.feedback.FeedbackActivity;
import com.ralsadex.settings.network.UpdateInfo;
import com.ralsadex.update.UpdateChecker;

public class LauncherSettingActivity extends TitleActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SettingsUpdateManager.Listener {

    /**
     * Delay before the ripple starts after onResume.
     */
    private static final int DEFAULT_ANIMATION_DELAY_MS = 500;
    private static final int TAP_COUNT_THRESHOLD = 5;
    /**
     * Length of the window, counted from the first tap, in which taps on the switch title are
     * collected.
     */
    private static final int TAP_RESET_DELAY_MS = 2000;

    private FrameLayout defaultLauncherLayout;
    private Switch defaultLauncherSwitch;
    private TextView settingSwitchText;

    private Switch switchAutoShortcut;
    private LinearLayout layoutAutoShortcut;
    private LinearLayout iconLayoutContainer;
    private LinearLayout gradeLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout updateLayout;
    private LinearLayout aboutLayout;
    private Switch switchDevDebug;
    private LinearLayout devDebugLayout;
    private View updateBadge;
    private View defaultLauncherDivider;

    private View rippleView;
    private View rippleLayout;
    /**
     * Length of one ripple pass. With one repeat, the ripple plays twice.
     */
    private int animationDuration = 500;

    /**
     * Taps on the switch title since the first tap of the current window. It drops back to zero
     * when the window closes.
     */
    private int tapCount;

    private SettingStore preferences;
    private CheckUpdateController loadingDialog;
    private SettingsUpdateManager updateManager;
    private Dismissible updateProgressDialog;
    private UpdateInfo updateInfo;

    /**
     * Kept in step by onAttachedToWindow and onDetachedFromWindow. The main-thread update
     * callbacks show nothing while it is false.
     */
    private boolean attachedToWindow = false;
    private String iconLayoutType;
    /**
     * Set when the user cancels the checking dialog and cleared at the start of each check. When
     * it is set, a late result only dismisses the dialog.
     */
    private boolean updateCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A configuration fetch starts on every creation of this screen.
        ServiceConfiguration.getInstance().request();
        try {
            preferences = SettingsInit.getPreferences();
        } catch (SettingsInitException e) {
            AppUtils.showToast(this, R.string.tip_setting_not_init);
            finish();
            e.printStackTrace();
        }
        // This activity implements the manager's Listener, so the manager can reach onFinish and
        // onIdle here.
        updateManager = new SettingsUpdateManager(this);
        updateManager.setListener(this);
        updateManager.start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("jdoe", "dispatchKeyEvent: event=" + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void initViews() {
        defaultLauncherLayout = (FrameLayout) findViewById(R.id.layout_defaultlauncher);
        defaultLauncherDivider = findViewById(R.id.default_launcher_divider);
        defaultLauncherSwitch = (Switch) findViewById(R.id.switch_default_launcher);
        settingSwitchText = (TextView) findViewById(R.id.tv_setting_switch);

        switchAutoShortcut = (Switch) findViewById(R.id.switch_auto_shortcut);
        switchDevDebug = (Switch) findViewById(R.id.switch_dev_debug);

        layoutAutoShortcut = (LinearLayout) findViewById(R.id.layout_auto_shortcut);
        iconLayoutContainer = (LinearLayout) findViewById(R.id.layout_icon_layout);
        gradeLayout = (LinearLayout) findViewById(R.id.layout_grade);
        feedbackLayout = (LinearLayout) findViewById(R.id.layout_feedback);
        updateLayout = (LinearLayout) findViewById(R.id.layout_update);
        aboutLayout = (LinearLayout) findViewById(R.id.layout_about);
        devDebugLayout = (LinearLayout) findViewById(R.id.layout_dev_debug);

        updateBadge = findViewById(R.id.tv_update_symbol);

        rippleView = findViewById(R.id.ripple);
        rippleLayout = findViewById(R.id.layout_ripple);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reading from the store on each resume keeps both switches in line with the stored
        // values, for example after returning from another screen.
        switchAutoShortcut.setChecked(isAutoShortcutEnabled());
        switchDevDebug.setChecked(isDevDebugEnabled());
        // The row, its divider and the ripple are made visible only when this app is not the
        // default launcher. Otherwise the row keeps the visibility set by the layout.
        if (!AppUtils.isDefaultLauncher(this)) {
            defaultLauncherLayout.setVisibility(View.VISIBLE);
            defaultLauncherDivider.setVisibility(View.VISIBLE);
            defaultLauncherSwitch.setChecked(AppUtils.isDefaultLauncher(this));
            rippleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // scaleX animates from 1 to 2, and the listener copies each value to scaleY
                    // and sets the layout alpha to 2 minus the scale. For example, scale 1.5 gives
                    // alpha 0.5, and scale 2 gives alpha 0.
                    ObjectAnimator objAnim = ObjectAnimator.ofFloat(rippleView, "scaleX", 1.0f, 2.0f)
                            .setDuration(animationDuration);
                    objAnim.start();
                    objAnim.setRepeatCount(1);
                    objAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (Float) animation.getAnimatedValue();
                            rippleView.setScaleY(scale);
                            float revertScale = 2.0f - (Float) animation.getAnimatedValue();
                            rippleLayout.setAlpha(revertScale);
                        }
                    });
                }
            }, DEFAULT_ANIMATION_DELAY_MS);
        }

        // Runs on every resume, so the badge follows the update version code saved by any earlier
        // check.
        refreshUpdateBadge();
    }

    @Override
    protected void bindListeners() {
        settingSwitchText.setOnClickListener(this);
        layoutAutoShortcut.setOnClickListener(this);
        defaultLauncherLayout.setOnClickListener(this);
        iconLayoutContainer.setOnClickListener(this);
        gradeLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        devDebugLayout.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_launcher_settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.launcher_setting_title;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_setting_switch) {
            // 2 秒内连续点击 5 次切换开发者调试入口的显示
            if (tapCount == 0) {
                // Only the first tap of a window schedules the check, which runs 2 seconds later.
                // Exactly 5 taps flip the debug row's visibility, so 4 or 6 taps do nothing. The
                // counter then resets for the next window.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tapCount == TAP_COUNT_THRESHOLD) {
                            devDebugLayout.setVisibility(devDebugLayout.getVisibility() == View.VISIBLE ?
                                    View.GONE : View.VISIBLE);
                        }
                        tapCount = 0;
                    }
                }, TAP_RESET_DELAY_MS);
            }
            tapCount++;
        } else if (id == R.id.layout_defaultlauncher) {
            Analytics.logEvent(getApplicationContext(), "launcher_settings_default_click");
            // When this app is already the default launcher, nothing is changed; only a tip is
            // shown.
            if (!AppUtils.isDefaultLauncher(this)) {
                AppUtils.setAsDefaultLauncher(this);
            } else {
                AppUtils.showToast(this, R.string.tip_cancel_default_launcher);
            }
        } else if (id == R.id.layout_auto_shortcut) {
            boolean isEnabled = isAutoShortcutEnabled();
            // Only turning the feature off is logged.
            if (isEnabled) {
                Analytics.logEvent(getApplicationContext(), "launcher_settings_auto_off_click");
            }
            // The store is written first, and then the switch mirrors the new value.
            // onCheckedChanged is empty, so moving the switch never writes to the store itself.
            setAutoShortcutEnabled(!isEnabled);
            switchAutoShortcut.setChecked(!isEnabled);
        } else if (id == R.id.layout_icon_layout) {
            showIconLayoutDialog();
        } else if (id == R.id.layout_grade) {
            Analytics.logEvent(getApplicationContext(), "launcher_settings_rate_click");
            openStorePage();
        } else if (id == R.id.layout_feedback) {
            Analytics.logEvent(getApplicationContext(), "launcher_settings_feedback_click");
            startActivityIfAllowed(FeedbackActivity.class);
        } else if (id == R.id.layout_update) {
            // Rapid repeat taps on the update row do not start a second check.
            if (!ClickUtils.isFastClick()) {
                Analytics.logEvent(getApplicationContext(), "launcher_settings_update_click");
                checkForUpdate();
            }
        } else if (id == R.id.layout_about) {
            startActivityIfAllowed(AboutActivity.class);
        } else if (id == R.id.layout_dev_debug) {
            boolean isEnabled = isDevDebugEnabled();
            setDevDebugEnabled(!isEnabled);
            switchDevDebug.setChecked(!isEnabled);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Tries the store app's market URI first. If that does not launch or throws, it falls back to
     * the web store page, and a missing handler for that page is only printed. The whole method is
     * skipped on a fast click.
     */
    private void openStorePage() {
        if (!ClickUtils.isFastClick()) {
            String packageName = getPackageName();
            boolean gpLaunched = false;
            try {
                gpLaunched = AppUtils.startActivitySafely(this,
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!gpLaunched) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showIconLayoutDialog() {
        // The stored type is matched against the style names. No match, or a null type after a
        // failed read, selects index 0.
        final String[] styles = getResources().getStringArray(R.array.icon_layout_style);
        String iconLayoutType = getIconLayoutType();
        int selectedIndex = 0;
        for (int i = 0; i < styles.length; i++) {
            if (styles[i].equals(iconLayoutType)) {
                selectedIndex = i;
                break;
            }
        }
        DialogFactory.showIconSelectDialog(this, selectedIndex, new IconSelectDialog.Listener() {
            @Override
            public void onIconSelected(int which) {
                // The dialog's index points into the same styles array. The style string, not the
                // index, is what gets stored.
                setIconLayoutType(styles[which]);
            }
        });
    }

    /**
     * Without a network, only a toast is shown. Otherwise a cancellable progress dialog opens, and
     * then UpdateChecker runs; each of its callbacks dismisses that dialog.
     */
    private void checkForUpdate() {
        updateCancelled = false;
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, R.string.check_network);
        } else {
            updateProgressDialog = DialogFactory.showCheckUpdateDialog(this, new CheckUpdateDialog.Listener() {
                @Override
                public void onCancel() {
                    updateCancelled = true;
                    UpdateChecker.getInstance().cancel();
                }
            });
            UpdateChecker.getInstance().check(new UpdateChecker.Callback() {
                @Override
                public void onNoUpdate() {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the window is gone, the callback stops. If the user cancelled, it
                            // stops right after dismissing the dialog, so neither the result
                            // dialog nor the badge refresh happens.
                            if (!attachedToWindow) return;
                            if (updateProgressDialog != null) {
                                updateProgressDialog.dismissDialog();
                                if (updateCancelled) return;
                            }
                            DialogFactory.showNoNewVersionDialog(LauncherSettingActivity.this,
                                    null);
                            refreshUpdateBadge();
                        }
                    });
                }

                @Override
                public void onUpdateFound(UpdateInfo info) {
                    // Stored before the thread switch, so showUpdateDialog and startDownload read
                    // this same object later.
                    updateInfo = info;
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!attachedToWindow) return;
                            // The badge is refreshed before the cancel check, so it updates even
                            // when the user cancelled.
                            refreshUpdateBadge();
                            if (updateProgressDialog != null) {
                                updateProgressDialog.dismissDialog();
                                if (updateCancelled) return;
                            }
                            // An update that carries no download URL is reported to the user as no
                            // new version.
                            if (!hasDownloadUrl(updateInfo)) {
                                DialogFactory.showNoNewVersionDialog(LauncherSettingActivity.this,
                                        null);
                            } else {
                                showUpdateDialog();
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    // Unlike the other two callbacks, this one is not posted to the main thread,
                    // checks neither flag and shows no message.
                    if (updateProgressDialog != null) {
                        updateProgressDialog.dismissDialog();
                    }
                }
            });
        }
    }

    private void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    private void startDownload() {
        // A missing or empty URL starts nothing.
        if (updateInfo == null || TextUtils.isEmpty(updateInfo.dataBody.downloadUrl)) {
            return;
        }
        // This is only reached from the new-version dialog, which opens only after hasDownloadUrl
        // passed, so dataBody is set here. The md5 is handed over before the download starts.
        ApkDownloader fetcher = new ApkDownloader(this);
        fetcher.setMd5(updateInfo.dataBody.md5);
        fetcher.download(Uri.parse(updateInfo.dataBody.downloadUrl));
    }

    private boolean hasDownloadUrl(UpdateInfo info) {
        return info != null && info.dataBody != null && !TextUtils.isEmpty(info.dataBody.downloadUrl);
    }

    /**
     * If the read fails, the error is printed and the feature is treated as off.
     */
    private boolean isAutoShortcutEnabled() {
        boolean isEnabled = false;
        try {
            isEnabled = BooleanParser.parse(preferences.get("key_auto_shortcut"));
        } catch (SettingStoreException e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    private boolean isDevDebugEnabled() {
        boolean isEnabled = false;
        try {
            isEnabled = BooleanParser.parse(preferences.get("key_dev_debug"));
        } catch (SettingStoreException e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    /**
     * Stored as the text "true" or "false". A failed write is only printed.
     */
    private void setAutoShortcutEnabled(boolean value) {
        try {
            preferences.put("key_auto_shortcut", String.valueOf(value));
        } catch (SettingStoreException e) {
            e.printStackTrace();
        }
    }

    private void setDevDebugEnabled(boolean value) {
        try {
            preferences.put("key_dev_debug", String.valueOf(value));
        } catch (SettingStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the read fails.
     */
    private String getIconLayoutType() {
        String type = null;
        try {
            type = preferences.get("key_icon_layout_type");
        } catch (SettingStoreException e) {
            e.printStackTrace();
        }
        return type;
    }

    private void setIconLayoutType(String type) {
        try {
            preferences.put("key_icon_layout_type", type);
        } catch (SettingStoreException e) {
            e.printStackTrace();
        }
    }

    private void refreshUpdateBadge() {
        // The badge shows only when the saved update version code is higher than the installed
        // one. For example, installed 12 and saved 13 shows it, while 13 and 13 hides it.
        // INVISIBLE keeps the badge's space in the layout.
        boolean hasNewUpdate = AppUtils.getVersionCode() < Preferences.getUpdateVersionCode();
        if (hasNewUpdate) {
            updateBadge.setVisibility(View.VISIBLE);
        } else {
            updateBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void showUpdateDialog() {
        // Dismisses any progress dialog again, then shows the new-version dialog only while the
        // activity is not destroyed.
        if (updateProgressDialog != null) {
            updateProgressDialog.dismissDialog();
        }
        if (!isDestroyed()) {
            DialogFactory.showNewVersionDialog(this, updateInfo.dataBody.description, new NewVersionDialog.Listener() {
                @Override
                public void onConfirm() {
                    // Without write permission, confirming only shows a toast. With it, the app
                    // downloads directly or sends the user to the store page.
                    if (!PermissionUtils.hasWriteExternalPermission(getApplicationContext())) {
                        AppUtils.showToast(LauncherSettingActivity.this, R.string.no_write_external_permission);
                        return;
                    }
                    if (AppUtils.canDownloadDirectly()) {
                        startDownload();
                    } else {
                        openStorePage();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Manager callback that closes this screen.
     */
    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onIdle() {
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before release, so no later callback reaches this activity while
        // it is being destroyed.
        updateManager.setListener(null);
        updateManager.release();
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        // Set before the superclass call, so update results that arrive after attachment can show
        // their dialogs.
        attachedToWindow = true;
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        attachedToWindow = false;
        super.onDetachedFromWindow();
    }
}
