package com.norvevia.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.govideo.govideo.R;

/**
 * A two-position switch whose labels come from the layout: position 0 is textLeft, position 1 is
 * textRight.
 */
public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs, labels(context, attrs));
    }

    private static CharSequence[] labels(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleSwitch);
        CharSequence[] labels = {a.getText(R.styleable.ToggleSwitch_textLeft), a.getText(R.styleable.ToggleSwitch_textRight)};
        a.recycle();
        return labels;
    }
}
