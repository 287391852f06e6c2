/*
 * Callbacks a dialog controller uses to report user actions and dismissal.
 */
package com.ralsadex.settings.dialog;

public interface ActionListener {

    public void onConfirm(Object data);

    public void onCancel();

    public void onDataChanged(Object data);

    public void onDismiss();

}
