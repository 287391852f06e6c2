/*
 * Shared state for controllers that own a lazily created alert and forward its events to an
 * ActionListener. dismissDialog does nothing until a dialog exists.
 */
package com.ralsadex.settings.dialog;

import android.content.Context;

public class DialogController {
    CustomAlertDialog dialog;
    ActionListener listener;
    Context context;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void dismissDialog(){
        if(dialog != null) {
            dialog.dismissDialog();
        }
    }


}
