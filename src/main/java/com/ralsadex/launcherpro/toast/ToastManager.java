package com.ralsadex.launcherpro.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one short toast at a time: a new one replaces the one still showing.
 */
public class ToastManager {
    private static ToastManager instance;
    private Toast toast;

    public static synchronized ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public void show(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
