package com.ralsadex.update;

import com.ralsadex.serviceconfiguration.ServiceConfiguration;
import com.ralsadex.serviceconfiguration.UpdateCycle;
import com.ralsadex.settings.Preferences;
import com.ralsadex.settings.network.UpdateInfo;

/**
 * Automatic update checks: one check per UpdateCycle days (service configuration).
 */
public class UpdateManager {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Re-reads the update cycle and checks in the background when a check is due. */
    public static void refresh() {
        if (!isCheckDue()) {
            return;
        }
        // The checker records the result; nothing else is done with it here.
        UpdateChecker.getInstance().check(new UpdateChecker.Callback() {
            @Override
            public void onNoUpdate() {
            }

            @Override
            public void onUpdateFound(UpdateInfo info) {
            }

            @Override
            public void onError() {
            }
        });
    }

    /** True when the last successful check is at least one update cycle old. */
    public static boolean isCheckDue() {
        UpdateCycle cycle = ServiceConfiguration.getInstance().getValue(UpdateCycle.class);
        int days = cycle == null || cycle.getValue() == null ? UpdateCycle.DEFAULT_DAY : cycle.getValue();
        return System.currentTimeMillis() - Preferences.getLastUpdateCheckTime() >= days * DAY_MS;
    }
}
