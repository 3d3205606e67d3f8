/*
 * Holds what both softphone sides share: the context, a private copy of the SIP account, the
 * telephony manager, and the last reported connection quality and network type, plus a static
 * builder for the configuration service's user agent. Subclasses supply registration, calls,
 * audio, DTMF and logging through the abstract methods. The three-argument placeCall routes to the
 * four-argument one with no extra headers. The native-call check reads the platform's telephony
 * state, not the engine's.
 */
package com.galvidex.voice;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galvidex.voice.library.Library;
import com.galvidex.voice.system.SIPAccountInfo;

import java.util.ArrayList;
import java.util.Vector;

/**
 * What the service-side softphone (PTAPISoftphone) and its client (PTAPISoftphoneAsync) share.
 */
public abstract class PTAPISoftphoneBase {

    protected Context mContext;
    /**
     * A copy of the account the softphone was made with; copy() updates it in place later.
     */
    protected final SIPAccountInfo mSIPAccountInfo;
    protected final TelephonyManager mTelephonyManager;
    /**
     * UNKNOWN until a subclass records a reported quality; the same holds for the network type
     * below.
     */
    protected ConnectionQuality mLastConnectionQuality = ConnectionQuality.UNKNOWN;
    protected NetworkType mLastNetworkType = NetworkType.UNKNOWN;

    protected PTAPISoftphoneBase(Context context, SIPAccountInfo sipAccountInfo) {
        mContext = context;
        // Copied through a JSON round trip, so later changes to the caller's object do not reach
        // this one.
        mSIPAccountInfo = SIPAccountInfo.fromJSON(sipAccountInfo.toJSON());
        // Fetched once here; isNativeCallInProgress reads it on every call.
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The user agent query parameter for the configuration service: base URL, app version, token
     * and client version.
     */
    public static String getUserAgentString(String baseUrl, String versionName, String token, String clientVersion) {
        // Plain slash-joined concatenation with no escaping: base "base", version "v1", token
        // "abc" and client "c2" give "base/v1/abc/c2", and a null part appears as "null".
        return baseUrl + "/" + versionName + "/" + token + "/" + clientVersion;
    }

    public String getLibraryVersion() {
        return Library.getVersion();
    }

    public ConnectionQuality getLastConnectionQuality() {
        return mLastConnectionQuality;
    }

    public NetworkType getLastNetworkType() {
        return mLastNetworkType;
    }

    public PTAPICallBase placeCall(PhoneAddress destination, PhoneAddress callerId, boolean usePstn) {
        // Null extra headers means the call is placed without any additional headers.
        return placeCall(destination, callerId, usePstn, null);
    }

    /**
     * True while the phone's own (carrier) line rings or is off hook.
     */
    public boolean isNativeCallInProgress() {
        return mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public boolean isCarrierBlockingVoIP() {
        // The base class reports no carrier blocking; a subclass may override this.
        return false;
    }

    public abstract void destroy();

    public abstract void registerWithSIPAccountInfo(SIPAccountInfo sipAccountInfo);

    public abstract NetworkType getNetworkType();

    /**
     * Implementations may return null when no call is in progress, as PTAPICallSet.getActiveCall
     * does.
     */
    public abstract PTAPICallBase getActiveCall();

    public abstract ArrayList<PTAPICallBase> getActiveCallList();

    /**
     * On the service side an unknown id ends in CallNotFoundException from PTAPICallSet.
     */
    public abstract PTAPICallBase getCall(String callId);

    public abstract int getInCallStream();

    public abstract boolean anyCallsInProgress();

    public abstract boolean isNetworkConnected();

    public abstract boolean isRegistered();

    public abstract boolean isMuted();

    public abstract boolean isSpeakerOn();

    public abstract PTAPICallBase placeCall(PhoneAddress destination, PhoneAddress callerId, boolean usePstn, String extraHeaders);

    public abstract void endCalls();

    public abstract void hold();

    public abstract void unHold();

    public abstract void mute();

    public abstract void unMute();

    public abstract void toggleMute();

    public abstract void toggleHold();

    public abstract void toggleSpeakerOn();

    public abstract void unregister();

    public abstract void getRegistrationInfo();

    public abstract void dumpLog();

    public abstract void clearLog();

    public abstract String getLog();

    public abstract void sendDTMF(Vector<DTMFTone> tones, int toneDuration, int interToneInterval);

    public abstract void dialDTMF(DTMFTone tone);

    public abstract void handleBackground();

    public abstract void handleForeground();

    public abstract void queryLogEvents();
}
