/*
 * Shows a one-button tip dialog and records in PrefsHelper that the guide was seen as soon as the
 * dialog is shown. The OK button only dismisses it.
 */
package com.ralsadex.launcherpro.guide;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralsadex.launcherpro.LauncherActivity;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.prefs.PrefsHelper;

/**
 * A short tip shown once after the startup permissions; showing it records that the guide was
 * seen (KEY_SEEN in PrefsHelper, read by AppUtils.hasSeenGuide).
 */
public class GuideDialog extends Dialog {
    /**
     * This preference key is written as true by show().
     */
    public static final String KEY_SEEN = "key_guide_dialog_seen";

    public GuideDialog(LauncherActivity activity, boolean cancelable, OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the window feature to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_guide);
        findViewById(R.id.guide_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The flag is written on show, not on OK, so a dialog that is cancelled still counts as
        // seen.
        PrefsHelper.getInstance(getContext()).putBoolean(KEY_SEEN, true);
    }
}
