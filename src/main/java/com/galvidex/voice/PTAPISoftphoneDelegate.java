/*
 * Events a softphone reports to its owner: registration, call state, hold, sound, quality and
 * statistics changes, incoming and established calls, battery, fetched log events, typing and ping
 * messages, and errors. Calls are identified by the engine call id or passed as the call object
 * itself.
 */
package com.galvidex.voice;

import com.galvidex.voice.system.BatteryInfo;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.RegistrationState;

import java.util.List;

/**
 * Events the softphone reports back to its owner.
 */
public interface PTAPISoftphoneDelegate {

    void onRegistrationStateChanged(RegistrationState registrationState, RegistrationInfo registrationInfo);

    void onCallStateChanged(String callId, CallState callState, boolean earlyState, CallStatisticsSnapshot callStatistics);

    /**
     * Only the id is given; PTAPICall re-reads both hold states from the engine, so the receiver
     * reads them from the call.
     */
    void onHoldStateChanged(String callId);

    void onIncomingCall(PTAPICallBase call);

    void onConnectionQualityChanged(ConnectionQuality connectionQuality, NetworkType networkType);

    void onSoundChanged(String callId, boolean isMuted, boolean isSpeakerOn);

    /**
     * PTAPICall calls this after storing the billing data, so the call's established time, rate
     * and credits are already filled in.
     */
    void onCallEstablished(PTAPICallBase call);

    void onCallStatisticsUpdated(String callId, CallStatisticsSnapshot callStatistics);

    void onException(Throwable throwable);

    void onBatteryStateChanged(BatteryInfo batteryInfo);

    void onLogEventsFetched(List<LogEvent> logEvents);

    void onTyping(String sip, boolean isTyping, String appData);

    void onMessagePing(String sip, String appData);
}
