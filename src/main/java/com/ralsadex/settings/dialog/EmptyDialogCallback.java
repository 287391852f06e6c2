/*
 * No-op DialogConfig to subclass, overriding only the methods that are needed. Its defaults of
 * null texts and icon 0 make CustomAlertDialog hide the title, the icon and both buttons.
 */
package com.ralsadex.settings.dialog;

import android.view.ViewStub;

public class EmptyDialogCallback implements DialogConfig {
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public void onContentInflated(ViewStub contentStub) {

    }

    @Override
    public String getFirstButtonText() {
        return null;
    }

    @Override
    public String getSecondButtonText() {
        return null;
    }

    @Override
    public void onFirstButtonClick() {

    }

    @Override
    public void onSecondButtonClick() {

    }
}
