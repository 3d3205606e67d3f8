/*
 * SIP transport choice: UDP, TCP or automatic selection, stored by enum name in preferences.
 */
package com.galvidex.voice.system;

public enum SIPProtocolType {
    UDP, TCP, AUTO_SELECT
}
