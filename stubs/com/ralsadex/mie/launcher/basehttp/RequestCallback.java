// Stand-in for the maker's basehttp library: what a request supplies and how it is told the result.
package com.ralsadex.mie.launcher.basehttp;

import java.util.HashMap;

public interface RequestCallback {
    int CANCEL_BY_USER = 1;

    String getUrl();

    /** true sends a form POST, false a GET with the params as query. */
    boolean isSupportPost();

    HashMap<String, String> getParams();

    /** Called on a worker thread with a 200 reply body; true means the reply was good. */
    boolean parse(String response);

    void onSuccess();

    void onFailed();

    void cancel(int cancelType);
}
