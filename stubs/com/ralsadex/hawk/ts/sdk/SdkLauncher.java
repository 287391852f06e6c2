// Stand-in for the maker's theme SDK: its entry point. No theme is installed, so the SDK is
// ready at once.
package com.ralsadex.hawk.ts.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SdkLauncher {

    /** Returns the SDK's configuration and reports onSdkReady from the main looper. */
    public static SdkConfig launch(Context context, final SdkCallback callback) {
        SdkConfig config = new SdkConfig(context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSdkReady();
            }
        });
        return config;
    }
}
