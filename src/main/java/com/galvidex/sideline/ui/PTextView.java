package com.galvidex.sideline.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view; callers set its font and size.
 */
public class PTextView extends TextView {

    public PTextView(Context context) {
        super(context);
    }

    public PTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
