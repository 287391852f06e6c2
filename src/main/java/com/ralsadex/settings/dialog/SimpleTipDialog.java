/*
 * Confirmation dialog with a title, a message and cancel and OK controls, sized to the screen
 * during creation. Each control dismisses the dialog and then calls the listener. The back key
 * also reports a cancel, so every way the user closes the dialog leads to a listener call except
 * dismissal from code. Title and message are stored in the constructor and applied in setupViews.
 */
package com.ralsadex.settings.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.ralsadex.settings.R;

public class SimpleTipDialog extends BaseDialog {
    private String title;
    private String message;
    private Listener listener;
    private Context context;

    public SimpleTipDialog(Context context, String title, String msg) {
        super(context);
        message = msg;
        this.title = title;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Measured after super.onCreate, because the visible frame comes from the decor view.
        adjustSize(getWindow().getAttributes());
    }

    // Fills the screen width and the height below the top of the visible frame
    private void adjustSize(ViewGroup.LayoutParams params) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // For example, a 2340-pixel-high display with a frame top of 80 gives a height of 2260,
        // and the width takes the full display width.
        params.height = displaymetrics.heightPixels - frame.top;
        params.width = displaymetrics.widthPixels;
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_dialog_simple_tip;
    }

    @Override
    void setupViews() {
        View cancel = findViewById(R.id.tv_cancel);
        View ok = findViewById(R.id.tv_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Both texts are set without a null check, so a null title or message simply shows as
        // empty text.
        TextView tvMsg= (TextView) findViewById(R.id.dialog_text);
        tvMsg.setText(message);
        TextView tvtitle= (TextView) findViewById(R.id.dialog_title);
        tvtitle.setText(title);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener{
        void onCancel();
        void onConfirm();
    }

    /**
     * super handles the back key as the dialog's normal cancel first, and the listener then gets
     * onCancel just as it does for the cancel control.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(listener != null) {
            listener.onCancel();
        }
    }
}
