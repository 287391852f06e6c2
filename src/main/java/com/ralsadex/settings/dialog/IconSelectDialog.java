/*
 * Two-option radio dialog for picking an icon index. The constructor's index preselects a radio
 * button. Selection changes update checkedIndex, and the OK control dismisses the dialog and
 * reports the current index to the listener.
 */
package com.ralsadex.settings.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import com.ralsadex.settings.R;

public class IconSelectDialog extends BaseDialog {
    Listener listener;
    int checkedIndex;

    /**
     * Index 0 maps to radio_54 and index 1 to radio_44; onCheckedChanged applies the reverse
     * mapping.
     */
    private int[] radioIds = new int[]{
            R.id.radio_54,
            R.id.radio_44
    };

    public IconSelectDialog(Context context, int checkedIndex) {
        super(context);
        this.checkedIndex = checkedIndex;
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_dialog_iconselect;
    }

    @Override
    void setupViews() {
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        // checkedIndex must be 0 or 1, or this throws ArrayIndexOutOfBoundsException while the
        // dialog is being created.
        radioGroup.check(radioIds[checkedIndex]);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then reports the index last set by the radio group or the
                // constructor.
                dismiss();
                if(listener != null) {
                    listener.onIconSelected(checkedIndex);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id other than the two known ones leaves checkedIndex unchanged.
                if(checkedId == R.id.radio_54) {
                    checkedIndex = 0;
                }else if(checkedId == R.id.radio_44){
                    checkedIndex = 1;
                }
            }
        });
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    public interface Listener{
        void onIconSelected(int index);
    }
}
