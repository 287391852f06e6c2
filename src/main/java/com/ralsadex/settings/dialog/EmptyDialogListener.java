/*
 * No-op ActionListener, so callers override only the events they need.
 */
package com.ralsadex.settings.dialog;

public class EmptyDialogListener implements ActionListener {
    @Override
    public void onConfirm(Object data) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDataChanged(Object data) {

    }

    @Override
    public void onDismiss() {

    }
}
