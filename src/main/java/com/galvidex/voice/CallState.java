package com.galvidex.voice;

/**
 * Call states as the engine reports them. NONE is the state of a call nothing has been heard of
 * yet. The names travel through intents (valueOf/toString).
 */
public enum CallState {
    NONE, TRYING, RINGING, INC_RINGING, ESTABLISHED, TERMINATED;

    /**
     * True while the call screen and notification are live.
     */
    public boolean isActive() {
        return this != NONE && this != TERMINATED;
    }
}
