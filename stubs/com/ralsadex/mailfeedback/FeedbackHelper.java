// Stand-in for the maker's mail-feedback library: it only keeps the application context for feedback mail.
package com.ralsadex.mailfeedback;

import android.content.Context;

public class FeedbackHelper {
    private static Context appContext;

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
