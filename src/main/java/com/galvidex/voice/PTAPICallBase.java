/*
 * Keeps the identity of a call (address, direction, id, PSTN flag) plus what has been reported
 * about it: the last notified state, a statistics snapshot, local and remote hold states and the
 * billing data captured at establishment. The on* methods only overwrite fields; the live state
 * comes from the abstract getCallState, and the in-progress, ended and established checks all use
 * it. Commands such as answer, hold, mute and hangup are abstract, so each subclass decides where
 * they go. Billing fields stay zero, false or null until onCallEstablished runs.
 */
package com.galvidex.voice;

import com.galvidex.voice.system.CallStatisticsSnapshot;

import java.util.Date;

/**
 * A call as both sides see it. The on* sinks store what the engine (service side) or the service
 * (client side) reported; the operations are done by the subclasses.
 */
public abstract class PTAPICallBase {

    private final PhoneAddress mPhoneAddress;
    private final CallType mCallType;
    /**
     * Not final and protected, so a subclass may replace the id after construction.
     */
    protected String mCallId;
    private final boolean mUsePSTN;

    /**
     * Last state passed to onCallStateChanged, NONE before the first one; it can lag behind
     * getCallState, which subclasses may read live.
     */
    private CallState mNotifiedCallState = CallState.NONE;
    /**
     * Before any report this is an empty snapshot rather than null, so callers can read statistics
     * from a brand-new call.
     */
    private CallStatisticsSnapshot mCallStatistics = new CallStatisticsSnapshot();
    private HoldState mLocalHoldState = HoldState.NOT_HELD;
    private HoldState mRemoteHoldState = HoldState.NOT_HELD;
    private long mCallEstablishedTime;
    private Date mCallEstablishedDate;
    private String mSIPCallId;
    private boolean mTollFree;
    private boolean mCallRateKnown;
    private boolean mAvailableCreditsKnown;
    private int mCallRate;
    private int mAvailableCredits;

    protected PTAPICallBase(PhoneAddress phoneAddress, CallType callType, String callId, boolean usePSTN) {
        mPhoneAddress = phoneAddress;
        mCallType = callType;
        mCallId = callId;
        mUsePSTN = usePSTN;
    }

    public String getCallId() {
        return mCallId;
    }

    public CallType getCallType() {
        return mCallType;
    }

    public PhoneAddress getPhoneAddress() {
        return mPhoneAddress;
    }

    public boolean usePSTN() {
        return mUsePSTN;
    }

    public CallState getNotifiedCallState() {
        return mNotifiedCallState;
    }

    public abstract CallState getCallState();

    /**
     * A call counts as in progress from its creation until it is TERMINATED.
     */
    public boolean isInProgress() {
        // Unlike CallState.isActive, this is also true for NONE, so a call nothing has been heard
        // of yet still counts.
        return getCallState() != CallState.TERMINATED;
    }

    public boolean isEnded() {
        return getCallState() == CallState.TERMINATED;
    }

    public boolean isEstablished() {
        return getCallState() == CallState.ESTABLISHED;
    }

    /**
     * Only the local side counts: a call held only by the far end reports false here, and
     * toggleHold in PTAPICall acts on this value.
     */
    public boolean isOnHold() {
        return getLocalHoldState() == HoldState.HELD;
    }

    public HoldState getLocalHoldState() {
        return mLocalHoldState;
    }

    public HoldState getRemoteHoldState() {
        return mRemoteHoldState;
    }

    public CallStatisticsSnapshot getCallStatistics() {
        return mCallStatistics;
    }

    /**
     * 0 until the call is established.
     */
    public long getCallEstablishedTime() {
        return mCallEstablishedTime;
    }

    /**
     * Null until the call is established.
     */
    public Date getCallEstablishedDate() {
        return mCallEstablishedDate;
    }

    public String getSIPCallId() {
        return mSIPCallId;
    }

    public boolean isTollFree() {
        return mTollFree;
    }

    public boolean isCallRateKnown() {
        return mCallRateKnown;
    }

    public boolean isAvailableCreditsKnown() {
        return mAvailableCreditsKnown;
    }

    public int getCallRate() {
        return mCallRate;
    }

    public int getAvailableCredits() {
        return mAvailableCredits;
    }

    /**
     * The state is stored before the snapshot, and the snapshot replaces the old one as a whole
     * rather than being merged.
     */
    public void onCallStateChanged(CallState callState, boolean earlyState, CallStatisticsSnapshot callStatistics) {
        mNotifiedCallState = callState;
        onUpdateCallStatistics(callStatistics);
    }

    public void onHoldStateChanged(HoldState localHoldState, HoldState remoteHoldState) {
        mLocalHoldState = localHoldState;
        mRemoteHoldState = remoteHoldState;
    }

    /**
     * All eight billing fields are overwritten together, so a second call replaces every value
     * from the first.
     */
    public void onCallEstablished(long establishedTime, Date establishedDate, String sipCallId, boolean tollFree,
            boolean callRateKnown, boolean availableCreditsKnown, int callRate, int availableCredits) {
        mCallEstablishedTime = establishedTime;
        mCallEstablishedDate = establishedDate;
        mSIPCallId = sipCallId;
        mTollFree = tollFree;
        mCallRateKnown = callRateKnown;
        mAvailableCreditsKnown = availableCreditsKnown;
        mCallRate = callRate;
        mAvailableCredits = availableCredits;
    }

    /**
     * Replaces the stored snapshot as given; a null argument would be stored as null.
     */
    public void onUpdateCallStatistics(CallStatisticsSnapshot callStatistics) {
        mCallStatistics = callStatistics;
    }

    /**
     * By default this does nothing; the mute state itself is read through isMuted.
     */
    public void onMuteStateChanged(boolean isMuted) {
    }

    public abstract boolean isMuted();

    public abstract void setMute(boolean mute);

    public abstract void answer();

    public abstract void reject();

    public abstract void endCall();

    public abstract void endCallWithDisposition(CallDisposition callDisposition);

    public abstract void toggleHold();

    public abstract void putOnHold(boolean putOnHold);

    public abstract void putOnHold(boolean putOnHold, HoldReason holdReason);

    public abstract void handleCreditAdded();
}
