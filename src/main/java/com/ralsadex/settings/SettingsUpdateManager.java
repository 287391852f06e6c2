package com.ralsadex.settings;

import com.ralsadex.settings.network.UpdateInfo;
import com.ralsadex.update.UpdateChecker;
import com.ralsadex.update.UpdateManager;

/**
 * Background update check for the settings screen. The listener hears onIdle once the check is
 * done (or not due), and onFinish when the settings were never initialised, so the screen
 * cannot work.
 */
public class SettingsUpdateManager {
    private final LauncherSettingActivity activity;
    private Listener listener;
    private boolean released;

    public SettingsUpdateManager(LauncherSettingActivity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        if (SettingsInit.getContext() == null) {
            if (listener != null) listener.onFinish();
            return;
        }
        if (!UpdateManager.isCheckDue() || !AppUtils.isNetworkAvailable(activity)) {
            notifyIdle();
            return;
        }
        UpdateChecker.getInstance().check(new UpdateChecker.Callback() {
            @Override
            public void onNoUpdate() {
                notifyIdle();
            }

            @Override
            public void onUpdateFound(UpdateInfo info) {
                notifyIdle();
            }

            @Override
            public void onError() {
                notifyIdle();
            }
        });
    }

    private void notifyIdle() {
        if (!released && listener != null) {
            listener.onIdle();
        }
    }

    public void release() {
        released = true;
        listener = null;
    }

    public interface Listener {
        void onFinish();

        void onIdle();
    }
}
