/*
 * A serializable emoji value holding its display string and a hex code string; the static
 * factories build both from a code point, from a single char or from a two-code-point string.
 * Equality and hash codes use only the display string, so Emojis with the same text but different
 * codes or types are equal. The nested enum maps integer ids to categories, and an Emoji's type
 * stays null until setEmojiType is called.
 */
package app.ads;

import static app.ads.Assertions.check;
import static app.ads.BuildFlags.DEBUG;

import java.io.Serializable;

/**
 * An emoji character together with its code point(s) stored as a hex string.
 */
public class Emoji implements Serializable {

    private static final long serialVersionUID = 1L;

    private EmojiType emojiType;

    public enum EmojiType {
        RECENTLY_USED(0),
        PEOPLE(1),
        NATURE(2),
        OBJECT(3),
        PLACE(4),
        SYMBOL(5);

        private final int emojiType;

        private EmojiType(int type) {
            emojiType = type;
        }

        public int getEmojiType() {
            return emojiType;
        }

        /**
         * Scans all constants for a matching stored id. Ids 0–5 follow declaration order, so 3
         * gives OBJECT. If the checks return, an unmatched id such as 9 yields RECENTLY_USED.
         */
        public static EmojiType getEmojiType(int type) {

            check(DEBUG && type >= 0 && type < EmojiType.values().length, "trying to find an emojiType with invalid id " + type);

            for (EmojiType ech : EmojiType.values()) {
                if (ech.getEmojiType() == type)
                    return ech;
            }

            Assertions.check(DEBUG && false, "cannot find emojiType for : " + type);
            return RECENTLY_USED;
        }
    }

    private String emoji;

    private String emojiCode;

    private Emoji() {
    }

    public Emoji(String emoji, String emojiCode) {
        this.emoji = emoji;
        this.emojiCode = emojiCode;
    }

    public static Emoji fromCodePoint(int codePoint) {
        Emoji emoji = new Emoji();
        emoji.emoji = newString(codePoint);
        emoji.emojiCode = Integer.toHexString(codePoint);
        return emoji;
    }

    public static Emoji fromChar(char character) {
        Emoji emoji = new Emoji();
        emoji.emoji = Character.toString(character);
        emoji.emojiCode = Integer.toHexString(character);
        return emoji;
    }

    /**
     * Splits the chars at the midpoint and reads one code point from each half, joining their
     * lowercase hex with an underscore: four chars holding 0x1F436 and then 0x1F43A give
     * "1f436_1f43a". With fewer than two chars, the first read's index is not below its limit, so
     * IndexOutOfBoundsException is thrown.
     */
    public static Emoji fromChars(String chars) {

        Emoji emoji = new Emoji();
        emoji.emoji = chars;

        char[] data = chars.toCharArray();

        String octets = "" + Integer.toHexString(Character.codePointAt(data, 0, data.length / 2));
        octets += "_";
        octets += Integer.toHexString(Character.codePointAt(data, data.length / 2, data.length));

        emoji.emojiCode = octets;
        return emoji;
    }

    public String getEmoji() {
        return emoji;
    }

    public String getEmojiCode() {
        return emojiCode;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Emoji && emoji.equals(((Emoji) obj).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }

    public static final String newString(int codePoint) {
        // Code points below 0x10000 fit in one char; higher ones, such as 0x1F436, become a
        // two-char surrogate pair.
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        } else {
            return new String(Character.toChars(codePoint));
        }
    }

    public EmojiType getEmojiType() {
        return emojiType;
    }

    public void setEmojiType(EmojiType emojiType) {
        this.emojiType = emojiType;
    }
}
