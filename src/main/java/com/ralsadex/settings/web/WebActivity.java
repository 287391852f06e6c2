/*
 * onCreate sets up the shared title layout, puts getPageTitle in the title, makes back finish the
 * activity, and swaps the content ViewStub for a WebView that loads getPageUrl. Subclasses
 * override those two getters to show a fixed page instead of the extras.
 */
package com.ralsadex.settings.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralsadex.settings.R;

/**
 * Shows one web page under the settings title bar; title and url come from the intent extras.
 */
public class WebActivity extends Activity {
    public static final String EXTRA_TITLE = "intent_extra_title";
    public static final String EXTRA_URL = "intent_extra_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);
        View titleLayout = findViewById(R.id.title_layout);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.primary));
        ((TextView) findViewById(R.id.tv_title)).setText(getPageTitle());
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The page takes the place of the content stub.
        ViewStub stub = (ViewStub) findViewById(R.id.viewstub_content);
        // The stub is replaced by hand at the same index and with its layout params, so the
        // WebView takes exactly the stub's place without inflating another layout.
        ViewGroup parent = (ViewGroup) stub.getParent();
        int index = parent.indexOfChild(stub);
        ViewGroup.LayoutParams params = stub.getLayoutParams();
        parent.removeView(stub);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        parent.addView(webView, index, params);
        String url = getPageUrl();
        // With no URL the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    protected String getPageTitle() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Empty instead of null when the extra is missing, so the title view shows nothing.
        return title == null ? "" : title;
    }

    protected String getPageUrl() {
        // Null when the extra is absent, and onCreate then skips loading.
        return getIntent().getStringExtra(EXTRA_URL);
    }
}
