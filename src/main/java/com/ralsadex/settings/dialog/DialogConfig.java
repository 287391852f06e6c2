package com.ralsadex.settings.dialog;

import android.view.ViewStub;

/**
 * Supplies an alert's title, icon, button texts and content, and receives its button clicks. An
 * empty text hides its view, and icon 0 hides the icon.
 */
public interface DialogConfig {

    public String getTitle();

    public int getIconRes();

    public void onContentInflated(ViewStub contentStub);

    public String getFirstButtonText();

    public String getSecondButtonText();

    public void onFirstButtonClick();

    public void onSecondButtonClick();

}
