/*
 * Base class for screens with a shared title bar: onCreate sets a common frame layout, inflates
 * the subclass's content into a ViewStub, looks up the title views, lets the subclass find its own
 * views, then styles the bar and attaches listeners. The order matters because initViews can only
 * find content views after the stub is inflated, and bindListeners runs after initViews so the
 * subclass fields are already set. Subclasses must supply the content layout, initViews and
 * bindListeners, and may override the title text and bar color.
 */
package com.ralsadex.settings.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.settings.ClickUtils;
import com.ralsadex.settings.R;

/**
 * 带标题栏的Activity基类
 */
@SuppressWarnings("ALL")
public abstract class TitleActivity extends AppCompatActivity {

    /**
     * Sentinel meaning no title string; Android resource ids are never 0, so 0 cannot clash with a
     * real id.
     */
    protected static final int NO_VALUE = 0;

    private LinearLayout titleLayout;
    private TextView titleText;
    private LinearLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);
        setupContentStub();
        initTitleViews();
        setupTitleBar();
    }

    private void setupContentStub() {
        final ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_content);
        viewStub.setLayoutResource(getContentLayoutId());
        // Inflating replaces the stub with the subclass layout, and a ViewStub can only be
        // inflated once, so this runs a single time per onCreate.
        viewStub.inflate();
    }

    private void initTitleViews() {
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (LinearLayout) findViewById(R.id.title_back);

        initViews();
    }

    private void setupTitleBar() {
        bindListeners();

        titleLayout.setBackgroundColor(getResources().getColor(getTitleBarColor()));
        if(getTitleResId() != NO_VALUE){
            titleText.setText(getResources().getText(getTitleResId()));
        }
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS only exists from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Starts the activity only when ClickUtils does not report a fast repeat click, so a double
     * tap opens a single screen.
     */
    protected void startActivityIfAllowed(Class<? extends Activity> clazz){
        if (!ClickUtils.isFastClick()){
            Intent intent = new Intent(this, clazz);
            startActivity(intent);
        }
    }

    /**
     * Works only after onCreate, because titleText is assigned in initTitleViews.
     */
    protected void setTitleText(String title){
        titleText.setText(title);
    }

    @LayoutRes
    protected abstract int getContentLayoutId();

    protected abstract void initViews();

    protected abstract void bindListeners();

    @ColorRes
    protected int getTitleBarColor() {
        return R.color.primary;
    }

    @StringRes
    protected int getTitleResId(){
        return NO_VALUE;
    }

}
