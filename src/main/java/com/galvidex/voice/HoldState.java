/*
 * Hold state of one side; calls track local and remote separately.
 */
package com.galvidex.voice;

public enum HoldState {
    NOT_HELD, HELD
}
