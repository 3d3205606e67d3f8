/*
 * The twelve keypad tones, each holding the character its key shows; for example HASH gives '#'
 * and ZERO gives '0'.
 */
package com.galvidex.voice;

public enum DTMFTone {
    ZERO('0'), ONE('1'), TWO('2'), THREE('3'), FOUR('4'), FIVE('5'), SIX('6'), SEVEN('7'), EIGHT('8'), NINE('9'),
    ASTERISK('*'), HASH('#');

    private final char mAsciiCode;

    DTMFTone(char asciiCode) {
        mAsciiCode = asciiCode;
    }

    public char getAsciiCode() {
        return mAsciiCode;
    }
}
