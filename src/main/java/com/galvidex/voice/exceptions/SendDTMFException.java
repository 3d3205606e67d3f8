/*
 * Message is String.valueOf(tones), for example "[ONE, HASH]"; a null vector gives "null".
 */
package com.galvidex.voice.exceptions;

import com.galvidex.voice.DTMFTone;

import java.util.Vector;

public class SendDTMFException extends RuntimeException {

    public SendDTMFException(Vector<DTMFTone> tones, Exception cause) {
        super(String.valueOf(tones), cause);
    }
}
