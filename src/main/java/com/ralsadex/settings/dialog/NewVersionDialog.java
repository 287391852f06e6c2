/*
 * New-version prompt that shows a scrollable release message and the installed version. Its cancel
 * and OK controls each dismiss the dialog and then call the matching listener method. The message
 * and context are stored in the constructor because setupViews runs later, during onCreate.
 */
package com.ralsadex.settings.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import com.ralsadex.settings.AppUtils;
import com.ralsadex.settings.R;

public class NewVersionDialog extends BaseDialog {
    private String message;
    private Listener listener;
    private Context context;

    public NewVersionDialog(Context context,String msg) {
        super(context);
        message = msg;
        this.context = context;
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_dialog_new_version;
    }

    @Override
    void setupViews() {
        View cancel = findViewById(R.id.tv_cancel);
        View ok = findViewById(R.id.tv_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so a listener can open another dialog without this
                // one still registered as current.
                dismiss();
                if(listener != null) {
                    listener.onCancel();
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        TextView tvMsg= (TextView) findViewById(R.id.tv_version_descript);
        tvMsg.setText(message);
        // Lets a message taller than the view scroll inside it.
        tvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
        // Appends the version name to the label text from the layout. For example, a label
        // "Current version: " becomes "Current version: " followed by the version name.
        tvCurrentVersion.setText(tvCurrentVersion.getText() + AppUtils.getVersionName(context));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener{
        void onCancel();
        void onConfirm();
    }
}
