// Stand-in for the native engine's registered SIP account (see Library). It registers about 200 ms
// after it is made and then reports a good connection. A call's credit comes from the SIP proxy the
// app points the account at (its first SRV record), asked over http with the account's SIP login.
package com.galvidex.voice.library;

import com.galvidex.voice.CallState;
import com.galvidex.voice.ConnectionQuality;
import com.galvidex.voice.LogEvent;
import com.galvidex.voice.system.RegistrationState;
import com.galvidex.voice.system.SIPAccountInfo;
import com.galvidex.voice.system.SIPProtocolType;
import com.galvidex.voice.system.SRVRecord;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class Softphone {

    private final String mProtocol;
    private final String mUri;
    private final SIPAccountInfo mAccount;
    private final StringBuilder mLog = new StringBuilder();
    private volatile RegistrationState mState = RegistrationState.REGISTERING;

    Softphone(SIPAccountInfo sipAccountInfo) {
        mAccount = sipAccountInfo;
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
     * The call goes TRYING, the first change coming after the caller has had time to file the
     * call; then it goes on with the account's credit (Call.connect).
     */
    public Call placeCall(String destination, String callerId, boolean usePstn) {
        final Call call = new Call(destination, CallState.TRYING);
        call.moveLater(CallState.TRYING, CallState.TRYING, null, 50);
        Library.post(50, new Runnable() {
            @Override
            public void run() {
                call.connect(credit());
            }
        });
        return call;
    }

    /**
     * The account's credit in seconds, as the SIP proxy answers it; none if it can't be had.
     */
    int credit() {
        try {
            SRVRecord proxy = mAccount.getDefaultSRVRecords().get(0);
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + proxy.getHost() + ":" + proxy.getPort() + "/sip/credit").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(new JSONObject().put("user", mAccount.getUser()).put("password", mAccount.getPassword())
                    .toString().getBytes(StandardCharsets.UTF_8));
            return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result").getInt("credit");
        } catch (Exception e) {
            return 0;
        }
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
