package com.galvidex.voice;

import com.galvidex.voice.library.Call;
import com.galvidex.voice.system.CallStatisticsSnapshot;

import java.util.Date;

/**
 * Service-side call around the engine's call. State and statistics are read live from the
 * engine; commands go to it, mute goes to the softphone.
 */
public class PTAPICall extends PTAPICallBase {

    private final Call mCall;
    private final PTAPISoftphone mSoftphone;
    private final PTAPISoftphoneDelegate mDelegate;

    PTAPICall(Call call, PhoneAddress phoneAddress, CallType callType, boolean usePSTN, PTAPISoftphone softphone,
            PTAPISoftphoneDelegate delegate) {
        super(phoneAddress, callType, call.getCallId(), usePSTN);
        mCall = call;
        mSoftphone = softphone;
        mDelegate = delegate;
    }

    @Override
    public CallState getCallState() {
        return mCall.getState();
    }

    @Override
    public CallStatisticsSnapshot getCallStatistics() {
        return mCall.getStatistics();
    }

    /**
     * On ESTABLISHED the call's billing data is taken from the engine and the delegate told, before
     * the softphone reports the state change itself.
     */
    @Override
    public void onCallStateChanged(CallState callState, boolean earlyState, CallStatisticsSnapshot callStatistics) {
        super.onCallStateChanged(callState, earlyState, callStatistics);
        if (callState == CallState.ESTABLISHED) {
            onCallEstablished(System.currentTimeMillis(), new Date(), mCall.getSipCallId(), mCall.isTollFree(),
                    mCall.isCallRateKnown(), mCall.isAvailableCreditsKnown(), mCall.getCallRate(), mCall.getAvailableCredits());
            mDelegate.onCallEstablished(this);
        }
    }

    /**
     * Re-reads both hold states from the engine.
     */
    public void onHoldStateChanged() {
        onHoldStateChanged(mCall.getLocalHoldState(), mCall.getRemoteHoldState());
    }

    @Override
    public boolean isMuted() {
        return mSoftphone.isMuted();
    }

    @Override
    public void setMute(boolean mute) {
        if (mute) {
            mSoftphone.mute();
        } else {
            mSoftphone.unMute();
        }
    }

    @Override
    public void answer() {
        mCall.answer();
    }

    @Override
    public void reject() {
        mCall.reject();
    }

    @Override
    public void endCall() {
        endCallWithDisposition(CallDisposition.TERMINATED_BY_CLIENT);
    }

    @Override
    public void endCallWithDisposition(CallDisposition callDisposition) {
        mCall.hangup(callDisposition);
    }

    @Override
    public void toggleHold() {
        putOnHold(!isOnHold());
    }

    @Override
    public void putOnHold(boolean putOnHold) {
        mCall.hold(putOnHold);
    }

    @Override
    public void putOnHold(boolean putOnHold, HoldReason holdReason) {
        putOnHold(putOnHold);
    }

    @Override
    public void handleCreditAdded() {
        mCall.handleCreditAdded();
    }
}
