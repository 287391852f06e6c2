/*
 * Dialog whose only wired control closes it and then reports cancellation to an optional listener.
 * The layout comes through BaseDialog's getLayoutId hook.
 */
package com.ralsadex.settings.dialog;

import android.content.Context;
import android.view.View;
import com.ralsadex.settings.R;

public class CheckUpdateDialog extends BaseDialog {
    private Listener listener;

    public CheckUpdateDialog(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_dialog_check_update;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void setupViews() {
        findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with BaseDialog.currentDialog
                // already cleared.
                dismissDialog();
                if(listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public interface Listener {
        void onCancel();
    }
}
