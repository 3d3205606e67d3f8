/*
 * Unchecked exception whose message is the call id that was not found.
 */
package com.galvidex.voice.exceptions;

public class CallNotFoundException extends RuntimeException {

    public CallNotFoundException(String callId) {
        super(callId);
    }
}
