/*
 * Direction of a call, set by PTAPICallFactory when each call is built.
 */
package com.galvidex.voice;

public enum CallType {
    INCOMING, OUTGOING
}
