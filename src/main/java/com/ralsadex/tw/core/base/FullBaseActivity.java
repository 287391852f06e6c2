/*
 * Builds the same panel frame as BaseActivity from its own layout, adds a footer tint and controls
 * the status bar. Two bits in mFlags record requests to hide the bar: forceHideStatusBar sets or
 * clears one, and hideStatusBar and showStatusBar set or clear the other. Every change ends in
 * updateStatusBarFlags, which keeps the bar hidden while either bit is set.
 * SystemConfig.useSystemUiFlags decides whether that is done through the root view's system UI
 * flags or through the window's FLAG_FULLSCREEN.
 */
package com.ralsadex.tw.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralsadex.hawk.util.SystemConfig;
import com.ralsadex.hawk.util.SystemUiUtils;
import com.ralsadex.tw.client.R;

public class FullBaseActivity extends Activity {

    /**
     * Separate bits let the two requests combine. With both set, mFlags is 3, and showStatusBar
     * clears only bit 2, leaving 1, so the bar stays hidden until forceHideStatusBar(false) clears
     * that bit too.
     */
    private static final int FORCE_HIDE_STATUS = 1;
    private static final int HIDE_STATUS = 2;
    
    /**
     * Holds only the two status bar bits; it starts at 0, meaning nothing asks for the bar to be
     * hidden.
     */
    private int mFlags;
    private View mRootView;
    private View mHeadPanel;
    private FrameLayout mTitlePanel;
    private FrameLayout mContentPanel;
    private FrameLayout mFooterPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_base_full_activity);
        initViews();
    }

    private void initViews() {
        View rootView = findViewById(R.id.base_activity_root_view);
        View headPanel = findViewById(R.id.base_activity_head_panel);
        FrameLayout titlePanel = (FrameLayout) findViewById(R.id.base_activity_title_panel);
        FrameLayout contentPanel = (FrameLayout) findViewById(R.id.base_activity_content_panel);
        FrameLayout footerPanel = (FrameLayout) findViewById(R.id.base_activity_footer_panel);

        // As in BaseActivity, the insets come from the ScreenInfo that TWEnvHelp.initEnv creates
        // and become the title panel's top margin and the footer panel's bottom margin.
        SystemUiUtils.setupWindow(this, rootView);
        int contentTopMargin = TWEnvHelp.getScreenInfo().getTopInset();
        int contentBottomMargin = TWEnvHelp.getScreenInfo().getBottomInset();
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

    public void setFooterBgColor(int color) {
        mFooterPanel.setBackgroundColor(color);
    }

    /**
     * Zero or less clears the panel and makes it INVISIBLE, which keeps its space; any other id is
     * inflated into the panel, which is then shown.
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

    /**
     * A null view leaves the panel empty yet VISIBLE.
     */
    public void setContentLayout(View layoutView) {
        ViewGroup contentPanel = mContentPanel;
        contentPanel.removeAllViews();
        if (layoutView != null) {
            contentPanel.addView(layoutView);
        }
        contentPanel.setVisibility(View.VISIBLE);
    }
    
    
    public void forceHideStatusBar(boolean hidden){
    	if (hidden) {
			mFlags |= FORCE_HIDE_STATUS;
		} else {
			mFlags &= ~FORCE_HIDE_STATUS;
		}
		updateStatusBarFlags();
    }
    
    public void hideStatusBar(){
    	mFlags |= HIDE_STATUS;
    	updateStatusBarFlags();
    }
    
    public void showStatusBar(){
    	mFlags &= ~HIDE_STATUS;
    	updateStatusBarFlags();
    }
    
    /**
     * SystemConfig.useSystemUiFlags is read on every call, so the path is chosen anew each time.
     * The window path touches only FLAG_FULLSCREEN and leaves the navigation bar alone.
     */
    private void updateStatusBarFlags(){
		if (SystemConfig.useSystemUiFlags) {
			updateSystemUiVisibility();
		} else {
			Window window = getWindow();
	        if ((mFlags & HIDE_STATUS) != 0 || (mFlags & FORCE_HIDE_STATUS) != 0) {
	            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        } else {
	            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        }
		}
		
    }
    
	// Hides or shows the status bar through the root view's system UI flags.
	private void updateSystemUiVisibility() {
		View rootView = mRootView;
		int flags = rootView.getSystemUiVisibility();
		if ((mFlags & HIDE_STATUS) != 0 || (mFlags & FORCE_HIDE_STATUS) != 0){
			// Hiding keeps the flags already on the root view and also hides the navigation bar
			// with sticky immersion, so a swipe shows the bars only briefly.
			rootView.setSystemUiVisibility(flags
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}else{
			// Showing clears fullscreen and sticky immersion, but the navigation bar stays hidden
			// while SystemUiUtils.keepNavigationHidden() returns true.
			flags = flags & ~View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (!SystemUiUtils.keepNavigationHidden()){
				flags = flags & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			rootView.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
}
