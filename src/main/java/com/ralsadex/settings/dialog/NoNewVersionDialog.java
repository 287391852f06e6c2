/*
 * Notice dialog whose single cancel control closes it and then notifies an optional listener. The
 * layout comes through BaseDialog's getLayoutId hook.
 */
package com.ralsadex.settings.dialog;

import android.content.Context;
import android.view.View;
import com.ralsadex.settings.R;

public class NoNewVersionDialog extends BaseDialog {
    private Listener listener;

    public NoNewVersionDialog(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_dialog_no_new_version;
    }

    @Override
    void setupViews() {
        findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener runs after BaseDialog.currentDialog has been
                // cleared.
                dismiss();
                if(listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener{
        void onCancel();
    }
}
