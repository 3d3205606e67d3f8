/*
 * Receiver of a vector of DTMF tones to send in a call.
 */
package com.galvidex.voice;

import java.util.Vector;

public interface DTMFPlayer {

    void sendDTMF(Vector<DTMFTone> tones);
}
