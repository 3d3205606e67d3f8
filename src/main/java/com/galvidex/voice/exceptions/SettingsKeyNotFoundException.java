/*
 * Message example: key "a", current "x", defaults "y" give "a not in y, current x".
 */
package com.galvidex.voice.exceptions;

public class SettingsKeyNotFoundException extends RuntimeException {

    public SettingsKeyNotFoundException(String key, String current, String defaults) {
        super(key + " not in " + defaults + ", current " + current);
    }
}
