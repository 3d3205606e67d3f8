/*
 * Displays text with emoji spans by sending every setText call through EmojiconHandler with the
 * view's size, alignment and limit settings. Every constructor calls loadAttributes, which fills
 * those settings and then re-sets the current text so it is converted with them. When styled
 * attributes exist, they supply all three settings; when there are none, only the size is set,
 * from the text size.
 */
package com.galvidex.sideline.emojicons;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ads.EmojiconHandler;
import app.ads.R;

/**
 * Customisation for a text view to display emojicons.
 */
public class EmojiconTextView extends TextView {

    private int emojiconAlignment = 0;
    private int emojiconSize;
    /**
     * Holds -1 unless the styled attributes supply a limit, and is passed to the handler as is.
     */
    private int emojiconLimit = -1;

    public EmojiconTextView(Context context) {
        super(context);
        loadAttributes(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            emojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            emojiconSize = (int) a.getDimension(0, getTextSize());
            // Attribute indices 1 and 2 default to alignment 0 and limit -1, matching the field
            // initialisers.
            emojiconAlignment = a.getInteger(1, 0);
            emojiconLimit = a.getInteger(2, -1);
            a.recycle();
        }
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Copies the incoming text into a spannable builder, so spans are added without altering
        // the caller's CharSequence.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiconHandler.addEmojis(getContext(), builder, emojiconSize, emojiconAlignment, emojiconLimit);
        super.setText(builder, type);
    }

    /**
     * Set the size of emojicon in pixels.
     */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
    }
}
