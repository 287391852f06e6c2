// Stand-in for the GL view engine, built on Android views: a GL edit text holds one Android EditText.
package com.graphics.engine.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.graphics.engine.view.GLView;

public class GLEditText extends GLView {
    private final EditText mEditText;

    public GLEditText(Context context) {
        this(context, null);
    }

    public GLEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEditText = new EditText(context);
        mEditText.setBackground(null); // the GL field draws only its text; layouts put a background view behind it
        GLTextView.addInner(this, mEditText, attrs);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public EditText getTextView() {
        return mEditText;
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    /** Focus lives in the inner field; its changes are reported for this GL view. */
    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener l) {
        mEditText.setOnFocusChangeListener(l == null ? null : new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                l.onFocusChange(GLEditText.this, hasFocus);
            }
        });
    }
}
