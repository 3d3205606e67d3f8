/*
 * A WebView that sets a flag in dispatchTouchEvent when a touch ends on it. isTouched reports the
 * flag, which stays set until resetTouched clears it.
 */
package com.galvidex.adlib.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

public class SmartWebView extends WebView {
    private boolean touched;

    public SmartWebView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // remember that the user has lifted a finger on this view
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touched = true;
        }
        // The event is always passed on, so recording the flag never changes normal touch
        // handling.
        return super.dispatchTouchEvent(ev);
    }

    public boolean isTouched() {
        return touched;
    }

    public void resetTouched() {
        touched = false;
    }
}
