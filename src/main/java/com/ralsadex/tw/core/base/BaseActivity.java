/*
 * Gives activities a shared frame of head, title, content and footer panels. onCreate inflates one
 * fixed layout, and initViews finds the panels, hands the root view to SystemUiUtils.setupWindow
 * and offsets the title and footer by the screen insets. Subclasses fill the panels through the
 * set*Layout methods and tint them with the set*BgColor methods, which all work on the panel
 * fields cached in initViews.
 */
package com.ralsadex.tw.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralsadex.hawk.util.SystemUiUtils;
import com.ralsadex.tw.client.R;
import com.ralsadex.tw.core.proguard.NoNeedProguard;

public class BaseActivity extends Activity implements NoNeedProguard {

    private View mRootView;
    private View mHeadPanel;
    private FrameLayout mTitlePanel;
    private FrameLayout mContentPanel;
    private FrameLayout mFooterPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_base_activity);
        // Must follow setContentView, since the lookups search the inflated layout; the panel
        // fields stay null until it has run.
        initViews();
    }

    private void initViews() {
        View rootView = findViewById(R.id.base_activity_root_view);
        View headPanel = findViewById(R.id.base_activity_head_panel);
        FrameLayout titlePanel = (FrameLayout) findViewById(R.id.base_activity_title_panel);
        FrameLayout contentPanel = (FrameLayout) findViewById(R.id.base_activity_content_panel);
        FrameLayout footerPanel = (FrameLayout) findViewById(R.id.base_activity_footer_panel);

        SystemUiUtils.setupWindow(this, rootView);
        // The ScreenInfo is built in TWEnvHelp.initEnv, so that call has to run before this
        // activity is created. For example, a top inset of 72 px becomes a 72 px top margin on the
        // title panel, and the bottom inset becomes the footer panel's bottom margin.
        int contentTopMargin = TWEnvHelp.getScreenInfo().getTopInset();
        int contentBottomMargin = TWEnvHelp.getScreenInfo().getBottomInset();
        // The cast needs a parent whose layout params carry margins; setLayoutParams is called
        // again so the changed margin is applied.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titlePanel.getLayoutParams();
        lp.topMargin = contentTopMargin;
        titlePanel.setLayoutParams(lp);
        lp = (ViewGroup.MarginLayoutParams) footerPanel.getLayoutParams();
        lp.bottomMargin = contentBottomMargin;
        footerPanel.setLayoutParams(lp);

        mRootView = rootView;
        mHeadPanel = headPanel;
        mTitlePanel = titlePanel;
        mContentPanel = contentPanel;
        mFooterPanel = footerPanel;
    }

    public void setHeadBgColor(int color) {
        mHeadPanel.setBackgroundColor(color);
    }

    public void setTitleBgColor(int color) {
        mTitlePanel.setBackgroundColor(color);
    }

    public void setContentBgColor(int color) {
        mContentPanel.setBackgroundColor(color);
    }

    public void setRootViewBgColor(int color) {
        mRootView.setBackgroundColor(color);
    }

    /**
     * Clears the panel first. Zero or less means no layout and leaves the panel empty and
     * INVISIBLE, so it still takes its space; any other id is inflated straight into the panel,
     * which is then shown.
     */
    public void setContentLayout(int layoutRes) {
        ViewGroup contentPanel = mContentPanel;
        contentPanel.removeAllViews();
        if (layoutRes <= 0) {
            contentPanel.setVisibility(View.INVISIBLE);
        } else {
            getLayoutInflater().inflate(layoutRes, contentPanel, true);
            contentPanel.setVisibility(View.VISIBLE);
        }
    }
    
    public void setFooterLayout(int layoutRes) {
        ViewGroup footerPanel = mFooterPanel;
        footerPanel.removeAllViews();
        if (layoutRes <= 0) {
            footerPanel.setVisibility(View.INVISIBLE);
        } else {
            getLayoutInflater().inflate(layoutRes, footerPanel, true);
            footerPanel.setVisibility(View.VISIBLE);
        }
    }
    
    public void setTitleLayout(int layoutRes) {
        ViewGroup titlePanel = mTitlePanel;
        titlePanel.removeAllViews();
        if (layoutRes <= 0) {
            titlePanel.setVisibility(View.INVISIBLE);
        } else {
            getLayoutInflater().inflate(layoutRes, titlePanel, true);
            titlePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the resource form, a null view leaves the panel empty but VISIBLE.
     */
    public void setContentLayout(View layoutView) {
        ViewGroup contentPanel = mContentPanel;
        contentPanel.removeAllViews();
        if (layoutView != null) {
            contentPanel.addView(layoutView);
        }
        contentPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Both root helpers cast to RelativeLayout, so the layout's root must be one; a view added
     * here becomes the root's last child and is drawn over the panels.
     */
    protected void addViewToRootView(View view) {
        ((RelativeLayout) mRootView).addView(view);
    }
    
    protected void removeViewToRootView(View view) {
        ((RelativeLayout) mRootView).removeView(view);
    }
}
