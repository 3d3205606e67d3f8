/*
 * Reasons a call can be held; PTAPICall accepts one but holds the same way.
 */
package com.galvidex.voice;

public enum HoldReason {
    HOLD_REASON_NATIVE_CALL
}
