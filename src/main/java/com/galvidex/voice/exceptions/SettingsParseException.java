/*
 * Unchecked exception carrying only a message, with no cause attached.
 */
package com.galvidex.voice.exceptions;

public class SettingsParseException extends RuntimeException {

    public SettingsParseException(String message) {
        super(message);
    }
}
