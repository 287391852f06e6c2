/*
 * Generic alert dialog that fixes the frame layout and delegates its content to a DialogConfig.
 * The inner binder sets the frame layout in onCreate and binds the icon, title, two buttons and
 * content stub. It then lets the config inflate the content and show or hide each element. A
 * button click first calls the config's handler and then dismisses the dialog. The public setters
 * change the bound views later, so they work only after the first show has run onCreate.
 */
package com.ralsadex.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import com.ralsadex.settings.R;

public class CustomAlertDialog extends Dialog {
    /**
     * Field initializers run after Dialog's constructor, so the window already exists when this is
     * read.
     */
    Window window = getWindow();
    DialogViewBinder binder;

    public CustomAlertDialog(Context context, DialogConfig callback) {
        this(context, R.style.CustomDialogTheme, callback);
    }

    public CustomAlertDialog(Context context, int themeResId, DialogConfig callback) {
        super(context, themeResId);
        // The binder is created here, but its views stay null until onCreate calls
        // setContentLayout.
        binder = new DialogViewBinder(context, window, callback);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Dialog.show triggers onCreate once, so binding happens only on the first show.
        binder.setContentLayout(R.layout.dialog_alert_custom);
    }


    public void dismissDialog() {
        this.dismiss();
    }

    public class DialogViewBinder implements View.OnClickListener{
        ViewStub contentStub;
        TextView firstButton,secondButton, titleView;
        Context context;
        Window window;
        ImageView iconView;
        DialogConfig callback;

        public DialogViewBinder(Context context, Window window, DialogConfig callback) {
            this.context = context;
            this.callback = callback;
            this.window = window;
        }

        /**
         * Set the content layout of the dialog window and bind its views
         *
         * @param resId
         *            the resource identifier of the layout file
         */
        public void setContentLayout(int resId) {
            // The title feature must be removed before setContentView, or Android throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setContentView(resId);
            bindViews();
        }

        private void bindViews() {
            iconView = (ImageView) window.findViewById(R.id.dialog_title_icon);
            firstButton = (TextView) window.findViewById(R.id.dialog_button1);
            secondButton = (TextView) window.findViewById(R.id.dialog_button2);
            contentStub = (ViewStub) window.findViewById(R.id.dialog_content_panel);
            titleView = (TextView) window.findViewById(R.id.dialog_title_text);
            firstButton.setOnClickListener(this);
            secondButton.setOnClickListener(this);

            // With a null config, every view is left as the layout defines it and clicks only
            // dismiss.
            if(callback != null){
                // The config inflates its content before the icon, buttons and title are set, so
                // it can store references to the content views.
                callback.onContentInflated(contentStub);
                // An icon resource of 0 means no icon, so the view is hidden rather than left
                // showing the layout's default.
                if(callback.getIconRes() != 0){
                    iconView.setImageResource(callback.getIconRes());
                } else {
                    iconView.setVisibility(View.GONE);
                }

                // A null or empty text hides the button. A non-empty text, for example "OK", shows
                // it with that label.
                if(!TextUtils.isEmpty(callback.getFirstButtonText())) {
                    firstButton.setVisibility(View.VISIBLE);
                    firstButton.setText(callback.getFirstButtonText());
                } else {
                    firstButton.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(callback.getSecondButtonText())) {
                    secondButton.setVisibility(View.VISIBLE);
                    secondButton.setText(callback.getSecondButtonText());
                } else {
                    secondButton.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(callback.getTitle())){
                    titleView.setText(callback.getTitle());
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The handler runs before dismiss, so it can still read the dialog's views.
            if(v == firstButton) {
                if(callback != null){
                    callback.onFirstButtonClick();
                }
                dismissDialog();
            } else if(v == secondButton) {
                if(callback != null){
                    callback.onSecondButtonClick();
                }
                dismissDialog();
            }

        }
    }


    /**
     * Throws a NullPointerException if called before the first show, because firstButton is bound
     * only in onCreate.
     */
    public void setFirstButtonText(String text) {
        if(!TextUtils.isEmpty(text)) {
            binder.firstButton.setVisibility(View.VISIBLE);
            binder.firstButton.setText(text);
        } else {
            binder.firstButton.setVisibility(View.GONE);
        }
    }

    public void setSecondButtonText(String text) {
        if(!TextUtils.isEmpty(text)) {
            binder.secondButton.setVisibility(View.VISIBLE);
            binder.secondButton.setText(text);
        } else {
            binder.secondButton.setVisibility(View.GONE);
        }
    }

    public void setTitleText(String text) {
        if(!TextUtils.isEmpty(text)){
            binder.titleView.setVisibility(View.VISIBLE);
            binder.titleView.setText(text);
        } else{
            // Unlike bindViews, which uses GONE, an empty title here becomes INVISIBLE and keeps
            // its space in the layout.
            binder.titleView.setVisibility(View.INVISIBLE);
        }
    }
}
