// Stand-in for the GL view engine, built on Android views: a GL text view holds one Android TextView.
package com.graphics.engine.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.graphics.engine.view.GLView;

import java.util.Arrays;

public class GLTextView extends GLView {
    private static final int[] TEXT_ATTRS = {android.R.attr.text, android.R.attr.textColor,
            android.R.attr.textSize, android.R.attr.gravity, android.R.attr.singleLine,
            android.R.attr.hint, android.R.attr.fontFamily};

    static {
        Arrays.sort(TEXT_ATTRS); // obtainStyledAttributes wants ids in ascending order
    }

    private final TextView mTextView;

    public GLTextView(Context context) {
        this(context, null);
    }

    public GLTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextView = new TextView(context);
        addInner(this, mTextView, attrs);
    }

    /** Adds the inner text view filling the GL view, with the text attributes given in XML. */
    static void addInner(GLView parent, TextView tv, AttributeSet attrs) {
        parent.addView(tv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (attrs == null) {
            return;
        }
        TypedArray a = tv.getContext().obtainStyledAttributes(attrs, TEXT_ATTRS);
        CharSequence text = a.getText(index(android.R.attr.text));
        if (text != null) {
            tv.setText(text);
        }
        ColorStateList color = a.getColorStateList(index(android.R.attr.textColor));
        if (color != null) {
            tv.setTextColor(color);
        }
        if (a.hasValue(index(android.R.attr.textSize))) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(index(android.R.attr.textSize), 0));
        }
        if (a.hasValue(index(android.R.attr.gravity))) {
            tv.setGravity(a.getInt(index(android.R.attr.gravity), 0));
        }
        if (a.getBoolean(index(android.R.attr.singleLine), false)) {
            tv.setSingleLine(true);
        }
        CharSequence hint = a.getText(index(android.R.attr.hint));
        if (hint != null) {
            tv.setHint(hint);
        }
        String family = a.getString(index(android.R.attr.fontFamily));
        if (family != null) {
            tv.setTypeface(Typeface.create(family, Typeface.NORMAL));
        }
        a.recycle();
    }

    private static int index(int attr) {
        return Arrays.binarySearch(TEXT_ATTRS, attr);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /** Size in sp, as TextView.setTextSize(float). */
    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    public void showTextShadow() {
        float density = getResources().getDisplayMetrics().density;
        mTextView.setShadowLayer(2 * density, 0, density, 0x80000000);
    }
}
