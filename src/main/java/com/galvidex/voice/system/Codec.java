/*
 * Codec choices for the account: automatic selection or iLBC.
 */
package com.galvidex.voice.system;

public enum Codec {
    AUTO_SELECT, ILBC
}
