/*
 * Lets callers close a dialog that a factory returned without knowing its concrete type.
 */
package com.ralsadex.settings.dialog;

public interface Dismissible {
    public void dismissDialog();
}
