/*
 * Unchecked exception with the number as its message and the failure as cause.
 */
package com.galvidex.voice.exceptions;

public class PlaceCallFailedException extends RuntimeException {

    public PlaceCallFailedException(String number, Throwable cause) {
        super(number, cause);
    }
}
