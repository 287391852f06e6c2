package com.ralsadex.launcherpro.session;

import android.content.Context;
import android.util.Log;

import com.ralsadex.launcherpro.LauncherActivity;

/**
 * The launcher's use session: which activity holds it, whether it is active, and how long it ran.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    private static SessionManager instance;
    private LauncherActivity activity;
    private boolean active;
    private long startedAt;

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void register(LauncherActivity activity) {
        this.activity = activity;
        startedAt = System.currentTimeMillis();
    }

    public void unregister(LauncherActivity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Closes the session and logs its length. */
    public void end() {
        if (startedAt != 0) {
            Log.i(TAG, "session ended after " + (System.currentTimeMillis() - startedAt) + " ms");
        }
        startedAt = 0;
        active = false;
    }
}
