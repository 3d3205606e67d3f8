/*
 * Callbacks from the engine to the softphone, keyed by the engine's call id strings. Registration
 * arrives as a raw SIP status code, and an incoming call hands over the engine's Call object
 * itself.
 */
package com.galvidex.voice;

import com.galvidex.voice.library.Call;

/**
 * Callbacks from the native engine (com.galvidex.voice.library) to the softphone.
 */
public interface SoftphoneObserver {

    void handleRegistrationStateChanged(int sipStatusCode);

    void handleIncomingCall(String callId, Call call);

    void handleCallStateChanged(String callId, CallState callState, boolean earlyState);

    void handleCallMediaState(String callId);

    void handleConnectionQualityChanged(ConnectionQuality connectionQuality, NetworkType networkType);

    void handleLogEvents(LogEvent[] logEvents);

    void handleTypingEvent(String sip, boolean showAnimation, String email);

    void handleMessagePing(String sip, String email);
}
