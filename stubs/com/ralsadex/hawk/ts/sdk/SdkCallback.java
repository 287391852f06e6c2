// Stand-in for the maker's theme SDK: events the SDK reports to the launcher.
package com.ralsadex.hawk.ts.sdk;

public interface SdkCallback {
    /** The SDK has its configuration; icons can be asked for. */
    void onSdkReady();

    /** The applied theme changed; icons should be asked for again. */
    void onSdkRefresh();

    void onSdkClosed();
}
