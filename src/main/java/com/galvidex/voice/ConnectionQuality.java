/*
 * Connection quality as reported by the engine, with UNKNOWN before any report.
 */
package com.galvidex.voice;

public enum ConnectionQuality {
    UNKNOWN, NO_SIGNAL, POOR, FAIR, GOOD, EXCELLENT
}
