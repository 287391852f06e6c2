/*
 * Fixes WebActivity's title to the privacy policy string and its page to NetworkUrls.privacyUrl,
 * ignoring any intent extras.
 */
package com.ralsadex.settings.web;

import com.ralsadex.settings.R;
import com.ralsadex.settings.network.NetworkUrls;

public class PrivacyPolicyActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.settings_privacy_policy);
    }

    @Override
    protected String getPageUrl() {
        return NetworkUrls.privacyUrl;
    }
}
