/*
 * Asks the upgrade server for the newest version code and hands the outcome to a Callback. Each
 * check() builds a fresh HttpRequest around an anonymous RequestCallback, stores it in `current`
 * and executes it. parse() turns the response into an UpdateInfo and keeps it for onSuccess(),
 * which records the check time and version code in Preferences before comparing against the
 * installed version. The request in `current` is the one cancel() stops, and both methods
 * synchronize on the single shared instance.
 */
package com.ralsadex.update;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralsadex.mie.launcher.basehttp.HttpRequest;
import com.ralsadex.mie.launcher.basehttp.PayloadCipher;
import com.ralsadex.mie.launcher.basehttp.RequestCallback;
import com.ralsadex.mie.launcher.basehttp.ResponseDecoder;
import com.ralsadex.settings.AppUtils;
import com.ralsadex.settings.Preferences;
import com.ralsadex.settings.SettingsInit;
import com.ralsadex.settings.network.NetworkUrls;
import com.ralsadex.settings.network.RequestParams;
import com.ralsadex.settings.network.UpdateInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Asks the upgrade server for the newest version. Every successful answer is recorded in
 * Preferences (version code and check time), which drives the settings' update badge.
 */
public class UpdateChecker {
    /**
     * Eagerly built singleton, so every caller shares the same `current` request.
     */
    private static final UpdateChecker INSTANCE = new UpdateChecker();

    /**
     * Most recent request: set by check() and cleared by cancel().
     */
    private HttpRequest current;

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    /** Results arrive on the main thread. */
    public synchronized void check(final Callback callback) {
        current = new HttpRequest(new RequestCallback() {
            // The reply accepted by parse(), kept here so onSuccess() can read its dataBody.
            private UpdateInfo info;

            @Override
            public String getUrl() {
                return NetworkUrls.upgradeUrl;
            }

            @Override
            public boolean isSupportPost() {
                return false;
            }

            @Override
            public HashMap<String, String> getParams() {
                Context context = SettingsInit.getContext();
                return RequestParams.buildCommonParams(context, true, false);
            }

            @Override
            public boolean parse(String response) {
                // A null or empty body is rejected before any JSON parsing.
                if (TextUtils.isEmpty(response)) {
                    return false;
                }
                try {
                    UpdateInfo reply = JSON.parseObject(response, UpdateInfo.class);
                    // The envelope must parse and carry the status string "0"; a missing or
                    // different status counts as failure.
                    if (reply == null || !"0".equals(reply.status)) {
                        return false;
                    }
                    // The inner payload goes through ResponseDecoder, is decrypted with
                    // PayloadCipher.KEY, and is then read as UTF-8 JSON into a DataBody.
                    byte[] plain = PayloadCipher.decrypt(ResponseDecoder.decode(reply.data), PayloadCipher.KEY);
                    reply.dataBody = JSON.parseObject(new String(plain, StandardCharsets.UTF_8), UpdateInfo.DataBody.class);
                    info = reply;
                    // The reply is stored even when the body is null, but success is reported only
                    // when the inner body parsed to an object.
                    return reply.dataBody != null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onSuccess() {
                // The time is saved before the comparison, so every successful check, with or
                // without a newer version, restarts the cycle that UpdateManager.isCheckDue
                // measures.
                Preferences.saveLastUpdateCheckTime(System.currentTimeMillis());
                Preferences.saveUpdateVersionCode(info.dataBody.versionCode);
                // Equal or lower counts as no update: a server code of 120 against an installed
                // 120 calls onNoUpdate, while 121 calls onUpdateFound.
                if (info.dataBody.versionCode <= AppUtils.getVersionCode()) {
                    callback.onNoUpdate();
                } else {
                    callback.onUpdateFound(info);
                }
            }

            @Override
            public void onFailed() {
                // Preferences are left untouched on failure, so the last check time does not move
                // and a check stays due.
                callback.onError();
            }

            @Override
            public void cancel(int cancelType) {
            }
        });
        // `current` is assigned before execute(), so cancel() can reach the request as soon as it
        // starts.
        current.execute();
    }

    /** Stops the latest check; its callback hears nothing more. */
    public synchronized void cancel() {
        // The null check makes a second cancel, or a cancel with no check made, do nothing.
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    public interface Callback {
        void onNoUpdate();

        void onUpdateFound(UpdateInfo info);

        void onError();
    }
}
