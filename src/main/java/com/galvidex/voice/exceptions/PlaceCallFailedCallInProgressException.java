/*
 * Unchecked exception whose message always reports a call already in progress.
 */
package com.galvidex.voice.exceptions;

public class PlaceCallFailedCallInProgressException extends RuntimeException {

    public PlaceCallFailedCallInProgressException() {
        super("A call is already in progress");
    }
}
