/*
 * Base for the full-layout dialogs. The constructor applies the custom theme, turns off cancel on
 * outside touch and records the instance in a static field. onCreate removes the title bar, sets
 * the subclass's layout from getLayoutId and then calls setupViews, so subclasses can find their
 * views there.
 */
package com.ralsadex.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import com.ralsadex.settings.R;

public abstract class BaseDialog extends Dialog implements Dismissible{
    /**
     * Set by every constructor and cleared by dismiss, whichever dialog is dismissed.
     */
    public static Dialog currentDialog;

    public BaseDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        setCanceledOnTouchOutside(false);
        currentDialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this feature request before any content is set, so it must stay ahead
        // of setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setContentView(getLayoutId());
        setupViews();
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        currentDialog = null;
    }

    abstract int getLayoutId();

    abstract void setupViews();
}
