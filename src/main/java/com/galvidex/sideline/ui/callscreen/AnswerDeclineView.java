/*
 * Builds a horizontal pair of buttons in code and forwards their clicks to the one listener the
 * owner sets. Each button gets a fixed id and this view as its click listener, so onClick tells
 * the two apart by id.
 */
package com.galvidex.sideline.ui.callscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvidex.sideline.R;

/**
 * The incoming call's two buttons: answer and decline, reported to the call action listener.
 */
public class AnswerDeclineView extends LinearLayout implements View.OnClickListener {

    public interface CallActionListener {
        void onAnswer();

        void onDecline();
    }

    private CallActionListener callActionListener;

    public AnswerDeclineView(Context context) {
        this(context, null);
    }

    public AnswerDeclineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addButton(R.id.answer_button, R.string.button_accept);
        addButton(R.id.decline_button, R.string.button_decline);
    }

    private void addButton(int id, int text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        // A width of 0 with weight 1 makes the two buttons split the row equally.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setCallActionListener(CallActionListener callActionListener) {
        this.callActionListener = callActionListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (callActionListener == null) {
            return;
        }
        if (v.getId() == R.id.answer_button) {
            callActionListener.onAnswer();
        } else {
            callActionListener.onDecline();
        }
    }
}
