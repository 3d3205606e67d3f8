package app.ads;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

/**
 * Puts an EmojiSpan over each emoji in a text that has a drawable named after its code, as the
 * Emoji codes are written: "emoji_1f604", or "emoji_31_20e3" for a two code point emoji. Emojis
 * without a drawable are left to the system font.
 */
public class EmojiconHandler {

    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        addEmojis(context, text, emojiSize, 0, -1);
    }

    /**
     * @param alignment the span's vertical alignment (EmojiSpan draws at the bottom only)
     * @param textLength how many chars to scan from the start, or -1 for all
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int alignment, int textLength) {
        int end = (textLength < 0 || textLength > text.length()) ? text.length() : textLength;
        // Spans from an earlier pass are replaced, so an edited text does not stack them.
        for (EmojiSpan old : text.getSpans(0, end, EmojiSpan.class)) {
            text.removeSpan(old);
        }
        int i = 0;
        while (i < end) {
            int first = Character.codePointAt(text, i);
            int length = Character.charCount(first);
            int resId = 0;
            if (i + length < end) {
                int second = Character.codePointAt(text, i + length);
                // Plain text is skipped; only a keycap (a char and U+20E3) starts with one.
                if (first > 0x7f || second == 0x20e3) {
                    resId = findDrawable(context, Integer.toHexString(first) + "_" + Integer.toHexString(second));
                }
                if (resId != 0) {
                    length += Character.charCount(second);
                }
            }
            if (resId == 0 && first > 0x7f) {
                resId = findDrawable(context, Integer.toHexString(first));
            }
            if (resId != 0) {
                text.setSpan(new EmojiSpan(context, resId, emojiSize), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
    }

    private static int findDrawable(Context context, String code) {
        return context.getResources().getIdentifier("emoji_" + code, "drawable", context.getPackageName());
    }
}
