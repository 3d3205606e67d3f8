// Stand-in for the native engine's registered SIP account (see Library). It registers about 200 ms
// after it is made and then reports a good connection.
package com.galvidex.voice.library;

import com.galvidex.voice.CallState;
import com.galvidex.voice.ConnectionQuality;
import com.galvidex.voice.LogEvent;
import com.galvidex.voice.system.RegistrationState;
import com.galvidex.voice.system.SIPAccountInfo;
import com.galvidex.voice.system.SIPProtocolType;

public class Softphone {

    private final String mProtocol;
    private final String mUri;
    private final StringBuilder mLog = new StringBuilder();
    private volatile RegistrationState mState = RegistrationState.REGISTERING;

    Softphone(SIPAccountInfo sipAccountInfo) {
        mProtocol = sipAccountInfo.getProtocolType().toString();
        // Registered at the account's registrar for its protocol.
        mUri = "sip:" + (sipAccountInfo.getProtocolType() == SIPProtocolType.TCP
                ? sipAccountInfo.getTcpRegistrationSRVAddress() : sipAccountInfo.getUdpRegistrationSRVAddress());
        setRegistrationState(RegistrationState.REGISTERING, 100, 0);
        setRegistrationState(RegistrationState.REGISTERED, 200, 200);
        Library.post(200, new Runnable() {
            @Override
            public void run() {
                Library.sObserver.handleConnectionQualityChanged(ConnectionQuality.GOOD,
                        Library.sNetworkReachability.getNetworkType());
            }
        });
    }

    private void setRegistrationState(final RegistrationState state, final int sipStatus, int delayMs) {
        Library.post(delayMs, new Runnable() {
            @Override
            public void run() {
                mState = state;
                Library.sObserver.handleRegistrationStateChanged(sipStatus);
            }
        });
    }

    public static boolean hasMoreSrvRecordsToPerformRegistration() {
        return true;
    }

    /**
     * The call goes TRYING, RINGING and then ESTABLISHED, 100 ms apart, the first change coming
     * after the caller has had time to file the call.
     */
    public Call placeCall(String destination, String callerId, boolean usePstn) {
        Call call = new Call(destination, CallState.TRYING);
        call.moveLater(CallState.TRYING, CallState.TRYING, null, 50);
        call.moveLater(CallState.TRYING, CallState.RINGING, null, 150);
        call.moveLater(CallState.RINGING, CallState.ESTABLISHED, null, 250);
        return call;
    }

    /**
     * Tones only reach the engine log.
     */
    public synchronized void dialDTMF(char tone, boolean inband) {
        mLog.append("DTMF ").append(tone).append('\n');
    }

    public boolean isRegistered() {
        return mState == RegistrationState.REGISTERED;
    }

    public RegistrationState getRegistrationState() {
        return mState;
    }

    public String getRegistrationUri() {
        return mUri;
    }

    public String getRegistrationProtocol() {
        return mProtocol;
    }

    public void unregister() {
        setRegistrationState(RegistrationState.UNREGISTERED, 200, 0);
    }

    public void renewRegistration() {
        setRegistrationState(RegistrationState.REGISTERED, 200, 0);
    }

    public void destroy() {
    }

    public void dumpLog() {
    }

    public synchronized void clearLog() {
        mLog.setLength(0);
    }

    public synchronized String getLog() {
        return mLog.toString();
    }

    public void clearSRVCache() {
    }

    public void queryLogEvents() {
        Library.post(0, new Runnable() {
            @Override
            public void run() {
                Library.sObserver.handleLogEvents(new LogEvent[] {new LogEvent("registration", "success", 1)});
            }
        });
    }
}
