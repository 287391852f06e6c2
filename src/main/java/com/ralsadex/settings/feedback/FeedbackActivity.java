/*
 * Collects a feedback description and an optional email, checks them and posts them through
 * HttpRequest, then decrypts the server's reply data when the status reports success. The submit
 * button stays disabled while the trimmed description is empty, and this is rechecked after every
 * edit. Submitting disables all three inputs until a failure path enables them again. One request
 * object is created on the first submit and reused after that, and its parse method decides
 * success. On success the sent contact is saved to Preferences, so the next visit can prefill it.
 */
package com.ralsadex.settings.feedback;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralsadex.analytics.Analytics;
import com.ralsadex.mie.launcher.basehttp.HttpRequest;
import com.ralsadex.mie.launcher.basehttp.PayloadCipher;
import com.ralsadex.mie.launcher.basehttp.RequestCallback;
import com.ralsadex.mie.launcher.basehttp.ResponseDecoder;
import com.ralsadex.settings.AppUtils;
import com.ralsadex.settings.Preferences;
import com.ralsadex.settings.R;
import com.ralsadex.settings.base.TitleActivity;
import com.ralsadex.settings.network.NetworkUrls;
import com.ralsadex.settings.network.RequestParams;

import java.util.HashMap;

/**
 * 意见反馈
 */

@SuppressWarnings("ALL")
public class FeedbackActivity extends TitleActivity {

    private static final int NO_FLAGS = 0;

    private TextView wordCountView;
    private EditText descriptionInput;
    private EditText contactInput;
    private Button submitButton;

    /**
     * Created lazily in submitFeedback and kept for later submits, so its callback and the
     * callback's showFailure flag live as long as the activity.
     */
    private HttpRequest submitRequest;
    /**
     * Captured in getParams, so onSuccess stores the contact that was actually sent, not whatever
     * the field holds later.
     */
    private String savedContact;

    @Override
    protected void initViews() {
        wordCountView = (TextView) findViewById(R.id.tv_number_of_word);
        descriptionInput = (EditText) findViewById(R.id.et_question_descript);
        contactInput = (EditText) findViewById(R.id.et_contact_way);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void bindListeners() {
        // Runs once before any typing so the counter is shown and the button starts disabled for
        // an empty description.
        updateWordCount();

        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                updateWordCount();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormValid()){
                    Analytics.logEvent(getApplicationContext(),"launcher_settings_feedback_submit_click");
                    submitFeedback();
                } else {
                    Toast.makeText(FeedbackActivity.this, getErrorTip(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Prefills the contact field from the saved or device contact, and leaves the field
        // untouched when neither exists.
        if (getDefaultContact() != null) {
            contactInput.setText(getDefaultContact());
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_feedback;
    }

    @Override
    protected int getTitleResId() {
        return R.string.feedback_title;
    }

    private void updateWordCount(){
        // The counter shows the raw length, spaces included, against the maximum taken from
        // resources.
        String tip = String.format(getString(R.string.number_of_word),
                descriptionInput.getText().length(), getResources().getInteger(R.integer.question_descript_max_length));
        wordCountView.setText(tip);

        // Only the trimmed text decides the button state: three spaces count as 3 in the counter
        // but trim to 0, so the button stays disabled.
        if(descriptionInput.getText().toString().trim().length()==0){
            submitButton.setEnabled(false);
        }else {
            submitButton.setEnabled(true);
        }
    }

    private boolean isFormValid() {
        return descriptionInput.getText().toString().trim().length() > 0 && isContactValid();
    }

    private String getErrorTip() {
        if (descriptionInput.getText().toString().trim().length() < 0) {
            return getResources().getString(R.string.tip_empty_question_descript);
        }
        if (!isContactValid()){
            return getResources().getString(R.string.tip_email_error);
        }
        return "";
    }

    /**
     * The contact is optional, so an empty field passes, while any non-empty text must pass
     * EmailValidator.
     */
    private boolean isContactValid() {
        String content = contactInput.getText().toString();
        return TextUtils.isEmpty(content) || EmailValidator.isValid(content);
    }

    private void submitFeedback() {
        // Locks the form while the request is in flight so the text cannot change between
        // validation and sending.
        submitButton.setEnabled(false);
        descriptionInput.setEnabled(false);
        contactInput.setEnabled(false);
        if(submitRequest==null){
            submitRequest=new HttpRequest(new RequestCallback(){
                // Set to false by parse after it has already shown a server error, so onFailed
                // skips a second toast.
                boolean showFailure=true;

                @Override
                public String getUrl() {
                    return NetworkUrls.feedbackUrl;
                }

                @Override
                public boolean isSupportPost() {
                    return true;
                }

                @Override
                public HashMap<String, String> getParams() {
                    // The parameters are read when the request is built, so they reflect the field
                    // contents at send time.
                    savedContact = contactInput.getText().toString();
                    // true asks CommonParams for the base parameters, and false sets
                    // expect_server_compress to 0.
                    return RequestParams.buildFeedbackParams(FeedbackActivity.this, true, false,
                            descriptionInput.getText().toString(), contactInput.getText().toString());
                }

                @Override
                public void cancel(int error) {
                }

                @Override
                public void onSuccess() {
                    Preferences.saveContact(savedContact);
                    finish();
                }

                @Override
                public void onFailed() {
                    if(showFailure){
                        // The UI work is posted to the UI thread and skipped when the activity is
                        // finishing, so the views are re-enabled only while the screen is still
                        // live.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    AppUtils.showToast(FeedbackActivity.this,R.string.tip_feedback_fail);
                                    submitButton.setEnabled(true);
                                    descriptionInput.setEnabled(true);
                                    contactInput.setEnabled(true);
                                }
                            }
                        });
                    }
                    // Resets the flag so that a later failure shows its toast again.
                    showFailure=true;
                }

                @Override
                public boolean parse(final String response) {
                    try{
                        // An empty reply is treated as failure.
                        if(TextUtils.isEmpty(response)){
                            return false;
                        }
                        FeedbackInfo feedback= JSON.parseObject(response, FeedbackInfo.class);
                        if(feedback!=null){
                            // Success means status equals NetworkUrls.NO_ERROR, which is 0.
                            if(feedback.status==NetworkUrls.NO_ERROR){//没有错误
                                //解密
                                byte[] decodeBytes =  PayloadCipher.decrypt(ResponseDecoder.decode(feedback.data),PayloadCipher.KEY);
                                feedback.data=new String(decodeBytes);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            AppUtils.showMessage(FeedbackActivity.this,getResources().getString(R.string.thx_feedback));
                                        }
                                    }
                                });

                                return true;
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            AppUtils.showMessage(FeedbackActivity.this,getResources().getString(R.string.tip_feedback_fail));
                                            submitButton.setEnabled(true);
                                            descriptionInput.setEnabled(true);
                                            contactInput.setEnabled(true);
                                        }
                                    }
                                });
                                // The error is already shown above, so the toast in onFailed is
                                // suppressed for this round.
                                showFailure=false;
                            }
                        }
                    }catch(Exception ex){
                        // Bad JSON or a decode or decrypt error lands here and falls through to a
                        // false return.
                        ex.printStackTrace();
                    }
                    return false;
                }
            });
        }
        submitRequest.execute();
    }

    /**
     * Prefers the contact saved by an earlier successful submit, then the device contact, and
     * returns null when both are empty.
     */
    private String getDefaultContact() {
        if (!TextUtils.isEmpty(Preferences.getSavedContact())) {
            return Preferences.getSavedContact();
        } else if (!TextUtils.isEmpty(AppUtils.getDeviceContact(this))) {
            return AppUtils.getDeviceContact(this);
        }else{
            return null;
        }
    }

}
