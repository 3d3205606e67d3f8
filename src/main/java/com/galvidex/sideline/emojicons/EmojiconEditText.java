/*
 * An editable text field that adds emoji spans to its own text after each text change, at a size
 * read from the Emojicon styled attribute or taken from the field's text size. The attribute
 * constructors read that size first and then re-set the current text, so content already present
 * is converted at the loaded size.
 */
package com.galvidex.sideline.emojicons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import app.ads.EmojiconHandler;
import app.ads.R;

public class EmojiconEditText extends EditText {
    private int emojiconSize;

    public EmojiconEditText(Context context) {
        super(context);
        // Without attributes, the emoji size is the current text size truncated to whole pixels.
        emojiconSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        emojiconSize = (int) a.getDimension(0, getTextSize());
        a.recycle();
        // Re-setting the text fires onTextChanged, so text inflated from XML gets spans at the
        // size just read.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        // Works on the live editable buffer from getText, so spans are added in place rather than
        // by setting new text.
        EmojiconHandler.addEmojis(getContext(), getText(), emojiconSize);
    }

    /**
     * Set the size of emojicon in pixels.
     */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
    }
}
