package com.galvidex.sideline.ui.callscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.voice.DTMFTone;

/**
 * A dialpad key: its digit above its letters. A key without a digit (* and #) dials its
 * characters; a key that shows its characters on long click (0 and +) dials them on a long click.
 */
public class DialpadKey extends LinearLayout {

    private TextView numberView;
    private TextView charactersView;
    private DTMFTone tone;
    private boolean displayCharactersOnLongClick;

    public DialpadKey(Context context) {
        this(context, null);
    }

    public DialpadKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setLongClickable(true);
        numberView = new TextView(context);
        charactersView = new TextView(context);
        addView(numberView);
        addView(charactersView);
    }

    public void setTextNumber(String number) {
        numberView.setText(number);
        numberView.setVisibility(number == null ? GONE : VISIBLE);
    }

    public void setTextCharacters(String characters) {
        charactersView.setText(characters);
    }

    public void setDrawableInsteadOfCharacters(Drawable drawable) {
        charactersView.setText(null);
        charactersView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void setDisplayCharactersOnLongClick(boolean displayCharactersOnLongClick) {
        this.displayCharactersOnLongClick = displayCharactersOnLongClick;
    }

    public void setTone(DTMFTone tone) {
        this.tone = tone;
    }

    public DTMFTone getTone() {
        return tone;
    }

    public String getDigit() {
        return numberView.getVisibility() == VISIBLE ? numberView.getText().toString() : charactersView.getText().toString();
    }

    /**
     * The characters a long click dials, or null when a long click dials nothing else.
     */
    public String getLongClickCharacters() {
        return displayCharactersOnLongClick ? charactersView.getText().toString() : null;
    }
}
