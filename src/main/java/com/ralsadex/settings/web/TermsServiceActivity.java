/*
 * Fixes WebActivity's title to the terms of service string and its page to NetworkUrls.termsUrl,
 * ignoring any intent extras.
 */
package com.ralsadex.settings.web;

import com.ralsadex.settings.R;
import com.ralsadex.settings.network.NetworkUrls;

public class TermsServiceActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.settings_terms_service);
    }

    @Override
    protected String getPageUrl() {
        return NetworkUrls.termsUrl;
    }
}
