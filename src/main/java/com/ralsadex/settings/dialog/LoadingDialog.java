/*
 * Loading dialog with no controls of its own that resizes its window during creation. It is shown
 * through DialogFactory and closed through its Dismissible handle.
 */
package com.ralsadex.settings.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import com.ralsadex.settings.R;

public class LoadingDialog extends BaseDialog {
    private Listener listener;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_dialog_loading;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the decor view exists when the visible frame is measured.
        adjustSize(getWindow().getAttributes());
    }

    // Fills the screen width and the height below the top of the visible frame
    private void adjustSize(ViewGroup.LayoutParams params) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // For example, a 1920-pixel-high display with a frame top of 72 gives a height of 1848.
        params.height = displaymetrics.heightPixels - frame.top;
        params.width = displaymetrics.widthPixels;
    }

    @Override
    void setupViews() {
    }

    public interface Listener {
        void onDismiss();
    }
}
