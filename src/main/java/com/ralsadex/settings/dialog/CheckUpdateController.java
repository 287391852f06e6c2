/*
 * Drives an update-check alert built on CustomAlertDialog. It shows a progress view and an info
 * message inside the dialog's content stub, and forwards button clicks and dismissal to the
 * inherited ActionListener. The dialog is created on the first show and reused afterwards. The
 * view setters depend on views that are bound only while the dialog is first shown, so they must
 * be called after show.
 */
package com.ralsadex.settings.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import com.ralsadex.settings.R;

public class CheckUpdateController extends DialogController {
    private View progressView;
    private TextView infoView;

    public CheckUpdateController(Context context) {
        this.context = context;
    }


    public void show(){
        // Builds the dialog once; later calls reuse it along with its already inflated content and
        // views.
        if(dialog == null) {
            dialog = new CustomAlertDialog(context, new EmptyDialogCallback() {
                @Override
                public void onContentInflated(ViewStub contentStub) {
                    // Runs while the alert's views are being bound during the first show, so
                    // progressView and infoView stay null until then.
                    contentStub.setLayoutResource(R.layout.dialog_check_layout);
                    View content = contentStub.inflate();
                    progressView = content.findViewById(R.id.check_progress);
                    infoView = (TextView) content.findViewById(R.id.update_info_msg);
                }

                @Override
                public String getSecondButtonText() {
                    // Only the second button gets a default text; the first stays hidden until
                    // setFirstButtonText gives it one.
                    return context.getResources().getString(R.string.cancle);
                }

                @Override
                public void onSecondButtonClick() {
                    if(listener != null){
                        listener.onCancel();
                    }
                }

                @Override
                public void onFirstButtonClick() {
                    if(listener != null){
                        listener.onConfirm(null);
                    }
                }
            });
        }
        // Reattached on every show so that the listener current at that moment receives onDismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(listener != null){
                    listener.onDismiss();
                }
            }
        });
        dialog.show();
    }


    /**
     * Needs progressView, which exists only after the first show.
     */
    public void setProgressVisible(boolean visible){
        if(visible){
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    public void setInfoVisible(boolean visible){
        if(visible){
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty text leaves the previous message in place instead of clearing it.
     */
    public void setInfoText(String text) {
        if(!TextUtils.isEmpty(text)) {
            infoView.setText(text);
        }
    }

    /**
     * Delegates to the alert, whose button views also exist only after the first show.
     */
    public void setFirstButtonText(String text) {
        dialog.setFirstButtonText(text);
    }

    public void setSecondButtonText(String text) {
        dialog.setSecondButtonText(text);
    }

    public void setTitleText(String text) {
        dialog.setTitleText(text);
    }
}
