package app.ads;

/**
 * Table of keycaps, arrows, labels, signs, zodiac symbols, clocks, shapes and lone regional
 * indicator letters, built once when the class is first loaded.
 */
public class EmojiSymbols {

    /**
     * Keycap entries are two chars: the base character followed by U+20E3, the combining enclosing
     * keycap, which draws around the character before it. Dropping the base or swapping the order
     * leaves a stray combining mark. Keycap ten is its own single code point, 0x1F51F, not a
     * combined pair. The digit keycaps run 1 to 9, then 0. Values above 0xFFFF use fromCodePoint.
     * The rest, including low ones such as 0x00A9 and 0x00AE, use fromChar with a char cast, which
     * keeps a value intact only up to 0xFFFF. The 26 regional indicator symbols at the end stand
     * alone here. If two of them are placed next to each other in the same text, for example
     * 0x1F1EF followed by 0x1F1F5, renderers may join them into one flag instead of two letters.
     * The clock faces run by hour and half hour up to six, then the whole hours seven to eleven,
     * then the remaining half hours. So list position does not step evenly through clock time.
     */
    public static final Emoji[] SYMBOLS = {

            Emoji.fromChars("1\u20E3"), // "1" on keycap
            Emoji.fromChars("2\u20E3"), // "2" on keycap
            Emoji.fromChars("3\u20E3"), // "3" on keycap
            Emoji.fromChars("4\u20E3"), // "4" on keycap
            Emoji.fromChars("5\u20E3"), // "5" on keycap
            Emoji.fromChars("6\u20E3"), // "6" on keycap
            Emoji.fromChars("7\u20E3"), // "7" on keycap
            Emoji.fromChars("8\u20E3"), // "8" on keycap
            Emoji.fromChars("9\u20E3"), // "9" on keycap
            Emoji.fromChars("0\u20E3"), // "0" on keycap
            Emoji.fromCodePoint(0x1F51F), // KEYCAP TEN
            Emoji.fromCodePoint(0x1F522), // INPUT SYMBOL FOR NUMBERS
            Emoji.fromChars("#\u20E3"), // Pound sign on keycap
            Emoji.fromCodePoint(0x1F523), // INPUT SYMBOL FOR SYMBOLS
            Emoji.fromChar((char) 0x2B06), // UP ARROW
            Emoji.fromChar((char) 0x2B07), // DOWN ARROW
            Emoji.fromChar((char) 0x2B05), // LEFT ARROW
            Emoji.fromChar((char) 0x27A1), // RIGHT ARROW
            Emoji.fromCodePoint(0x1F520), // INPUT SYMBOL FOR LATIN CAPITAL LETTERS
            Emoji.fromCodePoint(0x1F521), // INPUT SYMBOL FOR LATIN SMALL LETTERS
            Emoji.fromCodePoint(0x1F524), // INPUT SYMBOL FOR LATIN LETTERS
            Emoji.fromChar((char) 0x2197), // NE ARROW
            Emoji.fromChar((char) 0x2196), // NW ARROW
            Emoji.fromChar((char) 0x2198), // SE ARROW
            Emoji.fromChar((char) 0x2199), // SW ARROW
            Emoji.fromChar((char) 0x2194), // LEFT RIGHT ARROW
            Emoji.fromChar((char) 0x2195), // UP DOWN ARROW
            Emoji.fromCodePoint(0x1F504), // Counter Clockwise
            // Arrows Button
            Emoji.fromChar((char) 0x25C0), // Solid Left Triangle
            Emoji.fromChar((char) 0x25B6), // Solid Right Triangle
            Emoji.fromCodePoint(0x1F53C), // Up-pointing small red triangle
            Emoji.fromCodePoint(0x1F53D), // Down-pointing small red triangle
            Emoji.fromChar((char) 0x21A9), // Leftwards arrow with hook
            Emoji.fromChar((char) 0x21AA), // Rightwards arrow with hook
            Emoji.fromChar((char) 0x2139), // info
            Emoji.fromChar((char) 0x23EA), // Black Left-Pointing
            // Double Triangle
            Emoji.fromChar((char) 0x23E9), // Black Right-Pointing
            // Double Triangle
            Emoji.fromChar((char) 0x23EB), // Black Up-Pointing
            // Double Triangle
            Emoji.fromChar((char) 0x23EC), // Black Down-Pointing
            // Double Triangle
            Emoji.fromChar((char) 0x2935), // Arrow pointing rightwards then
            // curving downwards
            Emoji.fromChar((char) 0x2934), // Arrow pointing rightwards then
            // curving upwards
            Emoji.fromCodePoint(0x1F197), // SQUARED OK
            Emoji.fromCodePoint(0x1F500), // Twisted rightwards arrows
            Emoji.fromCodePoint(0x1F501), // Repeat
            Emoji.fromCodePoint(0x1F502), // Repeat single
            Emoji.fromCodePoint(0x1F195), // SQUARED NEW
            Emoji.fromCodePoint(0x1F199), // SQUARED UP WITH EXCLAMATION MARK
            Emoji.fromCodePoint(0x1F192), // SQUARED COOL
            Emoji.fromCodePoint(0x1F193), // SQUARED FREE
            Emoji.fromCodePoint(0x1F196), // SQUARED NG
            Emoji.fromCodePoint(0x1F4F6), // ANTENNA WITH BARS
            Emoji.fromCodePoint(0x1F3A6), // CINEMA
            Emoji.fromCodePoint(0x1F201), // SQUARED KATAKANA KOKO
            Emoji.fromCodePoint(0x1F22F), // Squared CJK ideograph
            Emoji.fromCodePoint(0x1F233), // Squared CJK ideograph
            Emoji.fromCodePoint(0x1F235), // Squared CJK ideograph
            Emoji.fromCodePoint(0x1F234), // Squared CJK ideograph
            Emoji.fromCodePoint(0x1F232), // Squared CJK ideograph
            Emoji.fromCodePoint(0x1F250), // Circled ideograph advantage
            Emoji.fromCodePoint(0x1F239), // Squared CJK ideograph
            Emoji.fromCodePoint(0x1F23A), // Squared CJK ideograph
            Emoji.fromCodePoint(0x1F236), // Squared CJK ideograph
            Emoji.fromCodePoint(0x1F21A), // Squared CJK ideograph
            Emoji.fromCodePoint(0x1F6BB), // RESTROOM
            Emoji.fromCodePoint(0x1F6B9), // MENS SYMBOL
            Emoji.fromCodePoint(0x1F6BA), // WOMENS SYMBOL
            Emoji.fromCodePoint(0x1F6BC), // BABY SYMBOL
            Emoji.fromCodePoint(0x1F6BE), // WC
            Emoji.fromCodePoint(0x1F6B0), // POTABLE WATER
            Emoji.fromCodePoint(0x1F6AE), // PUT LITTER IN ITS PLACE
            Emoji.fromCodePoint(0x1F17F), // SQUARED P (parking)
            Emoji.fromChar((char) 0x267F), // WHEELCHAIR SYMBOL
            Emoji.fromCodePoint(0x1F6AD), // NO SMOKING
            Emoji.fromCodePoint(0x1F237), // Squared CJK ideograph
            Emoji.fromCodePoint(0x1F238), // Squared CJK ideograph
            Emoji.fromCodePoint(0x1F202), // SQUARED KATAKANA SA
            Emoji.fromChar((char) 0x24C2), // CIRCLED M
            Emoji.fromCodePoint(0x1F6C2), // PASSPORT CONTROL
            Emoji.fromCodePoint(0x1F6C4), // BAGGAGE CLAIM
            Emoji.fromCodePoint(0x1F6C5), // LEFT LUGGAGE
            Emoji.fromCodePoint(0x1F6C3), // CUSTOMS
            Emoji.fromCodePoint(0x1F251), // Circled ideograph accept
            Emoji.fromChar((char) 0x3299), // Circled ideograph secret
            Emoji.fromChar((char) 0x3297), // Circled ideograph congratulation
            Emoji.fromCodePoint(0x1F191), // SQUARED CL
            Emoji.fromCodePoint(0x1F198), // SQUARED SOS
            Emoji.fromCodePoint(0x1F194), // SQUARED ID
            Emoji.fromCodePoint(0x1F6AB), // NO ENTRY SIGN
            Emoji.fromCodePoint(0x1F51E), // NO ONE UNDER EIGHTEEN
            Emoji.fromCodePoint(0x1F4F5), // NO MOBILE PHONES
            Emoji.fromCodePoint(0x1F6AF), // DO NOT LITTER
            Emoji.fromCodePoint(0x1F6B1), // NON-POTABLE WATER
            Emoji.fromCodePoint(0x1F6B3), // NO BICYCLES
            Emoji.fromCodePoint(0x1F6B7), // NO PEDESTRIANS
            Emoji.fromCodePoint(0x1F6B8), // CHILDREN CROSSING
            Emoji.fromChar((char) 0x26D4), // NO ENTRY
            Emoji.fromChar((char) 0x2733), // EIGHT SPOKED ASTERISK
            Emoji.fromChar((char) 0x2747), // SPARKLE
            Emoji.fromChar((char) 0x274E), // Negative squared cross mark
            Emoji.fromChar((char) 0x2705), // White heavy check mark
            Emoji.fromChar((char) 0x2734), // EIGHT POINTED BLACK STAR
            Emoji.fromCodePoint(0x1F49F), // HEART DECORATION
            Emoji.fromCodePoint(0x1F19A), // SQUARED VS
            Emoji.fromCodePoint(0x1F4F3), // VIBRATION MODE
            Emoji.fromCodePoint(0x1F4F4), // MOBILE PHONE OFF
            Emoji.fromCodePoint(0x1F170), // Negative squared latin capital letter A
            Emoji.fromCodePoint(0x1F171), // Negative squared latin capital letter B
            Emoji.fromCodePoint(0x1F18E), // Negative squared AB
            Emoji.fromCodePoint(0x1F17E), // Negative squared latin capital letter O
            Emoji.fromCodePoint(0x1F4A0), // DIAMOND SHAPE WITH A DOT INSIDE
            Emoji.fromChar((char) 0x27BF), // DOUBLE CURLY LOOP
            Emoji.fromChar((char) 0x267B), // RECYCLING SYMBOL
            Emoji.fromChar((char) 0x2648), // ARIES
            Emoji.fromChar((char) 0x2649), // TAURUS
            Emoji.fromChar((char) 0x264A), // GEMINI
            Emoji.fromChar((char) 0x264B), // CANCER
            Emoji.fromChar((char) 0x264C), // LEO
            Emoji.fromChar((char) 0x264D), // VIRGO
            Emoji.fromChar((char) 0x264E), // LIBRA
            Emoji.fromChar((char) 0x264F), // SCORPIUS
            Emoji.fromChar((char) 0x2650), // SAGITTARIUS
            Emoji.fromChar((char) 0x2651), // CAPRICORN
            Emoji.fromChar((char) 0x2652), // AQUARIUS
            Emoji.fromChar((char) 0x2653), // PISCES
            Emoji.fromChar((char) 0x26CE), // OPHIUCHUS
            Emoji.fromCodePoint(0x1F52F), // SIX POINTED STAR WITH MIDDLE DOT
            Emoji.fromCodePoint(0x1F3E7), // ATM
            Emoji.fromCodePoint(0x1F4B9), // CHART WITH UPWARDS TREND AND YEN SIGN
            Emoji.fromCodePoint(0x1F4B2), // HEAVY DOLLAR SIGN
            Emoji.fromCodePoint(0x1F4B1), // CURRENCY EXCHANGE
            Emoji.fromChar((char) 0x00A9), // COPYRIGHT SIGN
            Emoji.fromChar((char) 0x00AE), // REGISTERED SIGN
            Emoji.fromChar((char) 0x2122), // TRADE MARK SIGN
            Emoji.fromChar((char) 0x274C), // CROSS MARK
            Emoji.fromChar((char) 0x203C), // DOUBLE EXCLAMATION MARK
            Emoji.fromChar((char) 0x2049), // EXCLAMATION QUESTION MARK
            Emoji.fromChar((char) 0x2757), // HEAVY EXCLAMATION MARK
            Emoji.fromChar((char) 0x2753), // BLACK QUESTION MARK ORNAMENT
            Emoji.fromChar((char) 0x2755), // WHITE EXCLAMATION MARK ORNAMENT
            Emoji.fromChar((char) 0x2754), // WHITE QUESTION MARK ORNAMENT
            Emoji.fromChar((char) 0x2B55), // HEAVY LARGE CIRCLE
            Emoji.fromCodePoint(0x1F51D), // TOP WITH UPWARDS ARROW ABOVE
            Emoji.fromCodePoint(0x1F51A), // END WITH LEFTWARDS ARROW ABOVE
            Emoji.fromCodePoint(0x1F519), // BACK WITH LEFTWARDS ARROW ABOVE
            Emoji.fromCodePoint(0x1F51B), // ON WITH EXCLAMATION MARK
            Emoji.fromCodePoint(0x1F51C), // SOON WITH RIGHTWARDS ARROW ABOVE
            Emoji.fromCodePoint(0x1F503), // Clockwise downwards and upwards
            // open circle arrows
            Emoji.fromCodePoint(0x1F55B), // CLOCK FACE TWELVE OCLOCK
            Emoji.fromCodePoint(0x1F567), // CLOCK FACE TWELVE-THIRTY
            Emoji.fromCodePoint(0x1F550), // CLOCK FACE ONE OCLOCK
            Emoji.fromCodePoint(0x1F55C), // CLOCK FACE ONE-THIRTY
            Emoji.fromCodePoint(0x1F551), // CLOCK FACE TWO OCLOCK
            Emoji.fromCodePoint(0x1F55D), // CLOCK FACE TWO-THIRTY
            Emoji.fromCodePoint(0x1F552), // CLOCK FACE THREE OCLOCK
            Emoji.fromCodePoint(0x1F55E), // CLOCK FACE THREE-THIRTY
            Emoji.fromCodePoint(0x1F553), // CLOCK FACE FOUR OCLOCK
            Emoji.fromCodePoint(0x1F55F), // CLOCK FACE FOUR-THIRTY
            Emoji.fromCodePoint(0x1F554), // CLOCK FACE FIVE OCLOCK
            Emoji.fromCodePoint(0x1F560), // CLOCK FACE FIVE-THIRTY
            Emoji.fromCodePoint(0x1F555), // CLOCK FACE SIX OCLOCK
            Emoji.fromCodePoint(0x1F556), // CLOCK FACE SEVEN OCLOCK
            Emoji.fromCodePoint(0x1F557), // CLOCK FACE EIGHT OCLOCK
            Emoji.fromCodePoint(0x1F558), // CLOCK FACE NINE OCLOCK
            Emoji.fromCodePoint(0x1F559), // CLOCK FACE TEN OCLOCK
            Emoji.fromCodePoint(0x1F55A), // CLOCK FACE ELEVEN OCLOCK
            Emoji.fromCodePoint(0x1F561), // CLOCK FACE SIX-THIRTY
            Emoji.fromCodePoint(0x1F562), // CLOCK FACE SEVEN-THIRTY
            Emoji.fromCodePoint(0x1F563), // CLOCK FACE EIGHT-THIRTY
            Emoji.fromCodePoint(0x1F564), // CLOCK FACE NINE-THIRTY
            Emoji.fromCodePoint(0x1F565), // CLOCK FACE TEN-THIRTY
            Emoji.fromCodePoint(0x1F566), // CLOCK FACE ELEVEN-THIRTY
            Emoji.fromChar((char) 0x2716), // HEAVY MULTIPLICATION X
            Emoji.fromChar((char) 0x2795), // HEAVY PLUS SIGN
            Emoji.fromChar((char) 0x2796), // HEAVY MINUS SIGN
            Emoji.fromChar((char) 0x2797), // HEAVY DIVISION SIGN
            Emoji.fromChar((char) 0x2660), // BLACK SPADE SUIT
            Emoji.fromChar((char) 0x2665), // BLACK HEART SUIT
            Emoji.fromChar((char) 0x2663), // BLACK CLUB SUIT
            Emoji.fromChar((char) 0x2666), // BLACK DIAMOND SUIT
            Emoji.fromCodePoint(0x1F4AE), // WHITE FLOWER
            Emoji.fromCodePoint(0x1F4AF), // HUNDRED POINTS SYMBOL
            Emoji.fromChar((char) 0x2714), // HEAVY CHECK MARK
            Emoji.fromChar((char) 0x2611), // BALLOT BOX WITH CHECK
            Emoji.fromCodePoint(0x1F518), // RADIO BUTTON
            Emoji.fromCodePoint(0x1F517), // LINK SYMBOL
            Emoji.fromChar((char) 0x27B0), // CURLY LOOP
            Emoji.fromChar((char) 0x3030), // WAVY DASH
            Emoji.fromChar('\u303d'), // Part Alternation Mark
            Emoji.fromCodePoint(0x1F531), // TRIDENT EMBLEM
            Emoji.fromChar((char) 0x25FC), // BLACK MEDIUM SQUARE
            Emoji.fromChar((char) 0x25FB), // WHITE MEDIUM SQUARE
            Emoji.fromChar((char) 0x25FE), // BLACK MEDIUM SMALL SQUARE
            Emoji.fromChar((char) 0x25FD), // WHITE MEDIUM SMALL SQUARE
            Emoji.fromChar((char) 0x25AA), // BLACK SMALL SQUARE
            Emoji.fromChar((char) 0x25AB), // WHITE SMALL SQUARE
            Emoji.fromCodePoint(0x1F53A), // UP-POINTING RED TRIANGLE
            Emoji.fromCodePoint(0x1F532), // BLACK SQUARE BUTTON
            Emoji.fromCodePoint(0x1F533), // WHITE SQUARE BUTTON
            Emoji.fromChar((char) 0x26AB), // MEDIUM BLACK CIRCLE
            Emoji.fromChar((char) 0x26AA), // MEDIUM WHITE CIRCLE
            Emoji.fromCodePoint(0x1F534), // LARGE RED CIRCLE
            Emoji.fromCodePoint(0x1F535), // LARGE BLUE CIRCLE
            Emoji.fromCodePoint(0x1F53B), // DOWN-POINTING RED TRIANGLE
            Emoji.fromChar((char) 0x2B1C), // WHITE LARGE SQUARE
            Emoji.fromChar((char) 0x2B1B), // BLACK LARGE SQUARE
            Emoji.fromCodePoint(0x1F536), // LARGE ORANGE DIAMOND
            Emoji.fromCodePoint(0x1F537), // LARGE BLUE DIAMOND
            Emoji.fromCodePoint(0x1F538), // SMALL ORANGE DIAMOND
            Emoji.fromCodePoint(0x1F539), // SMALL BLUE DIAMOND
            // Regional indicator symbols A to Z
            Emoji.fromCodePoint(0x1F1E6),
            Emoji.fromCodePoint(0x1F1E7),
            Emoji.fromCodePoint(0x1F1E8),
            Emoji.fromCodePoint(0x1F1E9),
            Emoji.fromCodePoint(0x1F1EA),
            Emoji.fromCodePoint(0x1F1EB),
            Emoji.fromCodePoint(0x1F1EC),
            Emoji.fromCodePoint(0x1F1ED),
            Emoji.fromCodePoint(0x1F1EE),
            Emoji.fromCodePoint(0x1F1EF),
            Emoji.fromCodePoint(0x1F1F0),
            Emoji.fromCodePoint(0x1F1F1),
            Emoji.fromCodePoint(0x1F1F2),
            Emoji.fromCodePoint(0x1F1F3),
            Emoji.fromCodePoint(0x1F1F4),
            Emoji.fromCodePoint(0x1F1F5),
            Emoji.fromCodePoint(0x1F1F6),
            Emoji.fromCodePoint(0x1F1F7),
            Emoji.fromCodePoint(0x1F1F8),
            Emoji.fromCodePoint(0x1F1F9),
            Emoji.fromCodePoint(0x1F1FA),
            Emoji.fromCodePoint(0x1F1FB),
            Emoji.fromCodePoint(0x1F1FC),
            Emoji.fromCodePoint(0x1F1FD),
            Emoji.fromCodePoint(0x1F1FE),
            Emoji.fromCodePoint(0x1F1FF)

    };
}
