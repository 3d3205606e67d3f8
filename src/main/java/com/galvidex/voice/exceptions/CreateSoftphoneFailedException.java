/*
 * Unchecked wrapper around the exception that stopped softphone creation.
 */
package com.galvidex.voice.exceptions;

public class CreateSoftphoneFailedException extends RuntimeException {

    public CreateSoftphoneFailedException(Exception cause) {
        super(cause);
    }
}
