/*
 * Detects whether the soft keyboard is shown by inspecting the window's visible display frame each
 * time the view is measured. onMeasure turns the frame into an assumed keyboard state. Only when
 * that state changes does it notify every registered listener with whether the state is 1, and
 * send one of two codes to the request service. Listeners are kept in registration order with
 * duplicates and nulls, and nulls are skipped when notifying.
 */
package com.galvidex.sideline.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.ads.RequestService2;

public class ObservableView extends View {
    /**
     * Starts at 0 before any detection; listeners are told that state 1 means visible and state 2
     * means not visible.
     */
    private int keyboardState = 0;
    /**
     * This is the minimum percentage of the window height that must lie below the visible frame
     * for state 1.
     */
    private byte changePercent = 30;
    private Rect visibleFrame = new Rect();
    private List<KeyboardVisibilityListener> listeners = new ArrayList<ObservableView.KeyboardVisibilityListener>();

    public ObservableView(Context context) {
        super(context);
    }

    public ObservableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChangePercent(byte percent) {
        // Values outside 1 to 99 are ignored, and the previous percent is kept.
        if (percent > 0 && percent < 100) {
            changePercent = percent;
        }
    }

    public void addListener(KeyboardVisibilityListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        for (KeyboardVisibilityListener listener : listeners) {
            if (listener != null) {
                listener.onVisibilityChanged(keyboardState == 1);
            }
        }
		if (keyboardState == 1) {
        RequestService2.getInstance().sendWhat(1032);
		} else {
        RequestService2.getInstance().sendWhat(1033);
		}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getWindowVisibleDisplayFrame(visibleFrame);
        // A zero or negative bottom means there is no usable frame yet, so measuring changes
        // nothing.
        if (visibleFrame.bottom > 0) {
            Activity activity = (Activity) getContext();
            int windowHeight = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
            int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            int actualHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Screen 1920, frame top 50, bottom 1920 (height 1870) and measured height 1800 give
            // 1870 - 1800 - 50 = 20, which is positive and at most 100, so the state becomes 2.
            int heightDiff = visibleFrame.height() - actualHeight - (screenHeight - visibleFrame.height());

            int assumedKeyboardState;

            if (visibleFrame.bottom == windowHeight && heightDiff > 0 && heightDiff <= visibleFrame.top * 2) {
                assumedKeyboardState = 2;
            } else {
                // Integer percentage of the window hidden below the frame: a window of 1920 with
                // bottom 1200 gives 720 * 100 / 1920 = 37. That meets the default 30 and gives
                // state 1.
                int heightThreshold = ((windowHeight - visibleFrame.bottom) * 100) / windowHeight;
                if (heightThreshold >= changePercent) {
                    assumedKeyboardState = 1;
                } else {
                    // If neither case matches, the state stays as it is and no listener is
                    // notified.
                    return;
                }
            }

            if (keyboardState != assumedKeyboardState) {
                keyboardState = assumedKeyboardState;
                notifyListeners();
            }
        }
    }

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
