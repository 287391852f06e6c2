/*
 * Shows the about screen, which displays the app's version and turns taps on four rows into
 * outside pages or the terms and privacy screens, logging an analytics event for each tap.
 * TitleActivity.onCreate calls initViews before bindListeners, so the row fields are already set
 * when the listeners are attached. The Facebook and forum rows are throttled here by
 * ClickUtils.isFastClick, and the terms and privacy rows get the same throttle inside
 * startActivityIfAllowed.
 */
package com.ralsadex.settings.about;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.analytics.Analytics;
import com.ralsadex.settings.AppUtils;
import com.ralsadex.settings.ClickUtils;
import com.ralsadex.settings.R;
import com.ralsadex.settings.base.TitleActivity;
import com.ralsadex.settings.web.PrivacyPolicyActivity;
import com.ralsadex.settings.web.TermsServiceActivity;
import com.ralsadex.settings.web.WebActivity;

/**
 * 关于
 */

@SuppressWarnings("ALL")
public class AboutActivity extends TitleActivity implements View.OnClickListener {

    private TextView versionText;

    private LinearLayout layoutFacebook;
    private LinearLayout layoutBbs;
    private LinearLayout layoutServices;
    private LinearLayout layoutPrivacyPolicy;

    @Override
    protected void initViews() {
        layoutFacebook = (LinearLayout) findViewById(R.id.layout_facebook);
        layoutBbs = (LinearLayout) findViewById(R.id.layout_bbs);
        layoutServices = (LinearLayout) findViewById(R.id.layout_services);
        // The privacy row is the view with id layout_private_expert, and onClick matches on that
        // same id.
        layoutPrivacyPolicy = (LinearLayout) findViewById(R.id.layout_private_expert);

        versionText = (TextView) findViewById(R.id.tv_version);

        // The version name from AppUtils is written into the text view once, when the screen is
        // built.
        versionText.setText(AppUtils.getVersionName(this));
    }

    @Override
    protected void bindListeners() {
        layoutFacebook.setOnClickListener(this);
        layoutBbs.setOnClickListener(this);
        layoutServices.setOnClickListener(this);
        layoutPrivacyPolicy.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_about;
    }

    @Override
    protected int getTitleResId() {
        return R.string.about_title;
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four rows, so the tapped row is found by comparing the view id.
        final int id = v.getId();
        if (id == R.id.layout_facebook){
            if (!ClickUtils.isFastClick()){
                Analytics.logEvent(getApplicationContext(),"launcher_settings_facebook_click");
                AppUtils.openFacebook(this);
            }
        } else if (id == R.id.layout_bbs){
            if (!ClickUtils.isFastClick()){
                Analytics.logEvent(getApplicationContext(),"launcher_settings_google_click");
                AppUtils.openBbs(this);
            }
        } else if (id == R.id.layout_services){
            // The event is logged before the throttle check, so a quick second tap is still
            // counted even though startActivityIfAllowed does not open a second screen.
            Analytics.logEvent(getApplicationContext(),"launcher_settings_service_click");
            startActivityIfAllowed(TermsServiceActivity.class);
        } else if (id == R.id.layout_private_expert){
            Analytics.logEvent(getApplicationContext(),"launcher_settings_privacy_click");
            startActivityIfAllowed(PrivacyPolicyActivity.class);
        }
    }

    /**
     * Builds an explicit intent for WebActivity that carries the page title and URL as extras
     * under WebActivity's keys.
     */
    private void openWebPage(final String title, final String url) {
        final Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_TITLE, title);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        startActivity(intent);
    }
}
