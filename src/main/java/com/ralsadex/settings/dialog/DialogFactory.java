/*
 * Static helpers that each build one dialog type, attach the caller's listener, show the dialog
 * and return it as a Dismissible so the caller can close it later. Each call creates a new dialog.
 * Because every BaseDialog constructor stores itself, each call also replaces
 * BaseDialog.currentDialog. The two tip variants share SimpleTipDialog and differ only in the
 * message resource.
 */
package com.ralsadex.settings.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import com.ralsadex.settings.R;

public class DialogFactory {

    public static Dismissible showNewVersionDialog(Activity activity, String message, NewVersionDialog.Listener listener){
        NewVersionDialog newVersionDialog = new NewVersionDialog(activity,message);
        newVersionDialog.setListener(listener);
        newVersionDialog.show();
        return newVersionDialog;
    }

    public static Dismissible showCheckUpdateDialog(Activity activity, CheckUpdateDialog.Listener listener){
        CheckUpdateDialog checkUpdateDialog = new CheckUpdateDialog(activity);
        checkUpdateDialog.setListener(listener);
        checkUpdateDialog.show();
        return checkUpdateDialog;
    }

    public static Dismissible showIconSelectDialog(Activity activity, int checkedIndex,IconSelectDialog.Listener listener){
        IconSelectDialog iconSelectDialog = new IconSelectDialog(activity,checkedIndex);
        iconSelectDialog.setListener(listener);
        iconSelectDialog.show();
        return iconSelectDialog;
    }

    public static Dismissible showNoNewVersionDialog(Activity activity,NoNewVersionDialog.Listener listener){
        NoNewVersionDialog noNewVersionDialog = new NoNewVersionDialog(activity);
        noNewVersionDialog.setListener(listener);
        noNewVersionDialog.show();
        return noNewVersionDialog;
    }

    public static Dismissible showSimpleTipDialog(Activity activity, SimpleTipDialog.Listener listener){
        // The title comes through the local helper and the message through the resources directly;
        // both resolve string resources the same way.
        SimpleTipDialog tipDialog = new SimpleTipDialog(activity, getString(activity,R.string.tip),activity.getResources().getString(R.string.drawer_delete_tip));
        tipDialog.setListener(listener);
        tipDialog.show();
        return tipDialog;
    }

    public static Dismissible showDeleteFolderTipDialog(Activity activity, SimpleTipDialog.Listener listener){
        SimpleTipDialog tipDialog = new SimpleTipDialog(activity, getString(activity,R.string.tip),activity.getResources().getString(R.string.drawer_delete_folder_tip));
        tipDialog.setListener(listener);
        tipDialog.show();
        return tipDialog;
    }

    /**
     * No listener is attached, so the caller can close this dialog only through the returned
     * Dismissible.
     */
    public static Dismissible showLoadingDialog(Activity activity){
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        return loadingDialog;
    }


    /**
     * Resolves a string resource through the context's resources, which localises it to the
     * current configuration.
     */
    private static String getString(Context context, @StringRes int resId) {
        return context.getResources().getString(resId);
    }
}
