/*
 * Represents a call on the client side. Each control operation becomes a broadcast intent that
 * carries the call id, and whatever receives those actions does the work. State is not queried:
 * getCallState returns the base class's last notified state, and isMuted changes only when
 * onMuteStateChanged reports a new value. An outgoing call begins with an empty id and receives
 * one later through assignCallId, which PTAPICallSetAsync.getActiveCall calls.
 */
package com.galvidex.voice.client;

import android.content.Context;
import android.content.Intent;

import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.HoldReason;
import com.galvidex.voice.PTAPICallBase;
import com.galvidex.voice.PTAPILogger;
import com.galvidex.voice.PhoneAddress;
import com.galvidex.voice.library.Library;

/**
 * Call whose operations are forwarded to the service as broadcast intents.
 */
public final class PTAPICallAsync extends PTAPICallBase {

    /**
     * Used only to send the broadcasts.
     */
    private final Context mContext;
    /**
     * Starts as false, so a call counts as unmuted until a notification says otherwise.
     */
    private boolean mIsMuted = false;
    private final PTAPILogger mLogger;

    /**
     * @param aContext Application's context.
     * @param aPhoneAddress Phone address.
     * @param aCallType Call's type.
     * @param aCallId Call's ID.
     * @param aConferenceId Flag passed on to the base call.
     */
    public PTAPICallAsync(Context aContext, PhoneAddress aPhoneAddress, CallType aCallType, String aCallId,
            boolean aConferenceId) {
        super(aPhoneAddress, aCallType, aCallId, aConferenceId);
        mContext = aContext;

        mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPICallAsync.class.getSimpleName() + " : ");
    }

    void assignCallId(String aCallId) {
        // Only an outgoing call whose id is still empty may get an id. This check runs only when
        // assertions are enabled; otherwise an existing id is silently replaced.
        assert mCallId.length() == 0 && getCallType() == CallType.OUTGOING;
        mCallId = aCallId;
    }

    @Override
    public CallState getCallState() {
        // Returns the last state pushed to this object, so it can lag behind the receiver's real
        // state.
        return super.getNotifiedCallState();
    }

    public static String getCallHash(String aCallId) {
        // Fully delegated to Library, so the hash is identical to the one Library computes for the
        // same id.
        return Library.getCallHash(aCallId);
    }

    @Override
    public boolean isMuted() {
        return mIsMuted;
    }

    @Override
    public void setMute(boolean aMute) {
        // Sends only a request; isMuted keeps its old value until onMuteStateChanged reports the
        // result.
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_SET_MUTE);
        intent.putExtra(Event.INTENT_EXTRA_CALL_ID, getCallId());
        intent.putExtra(Event.INTENT_EXTRA_IS_MUTE, aMute);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void answer() {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_ANSWER);
        intent.putExtra(Event.INTENT_EXTRA_CALL_ID, getCallId());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void reject() {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_REJECT);
        intent.putExtra(Event.INTENT_EXTRA_CALL_ID, getCallId());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void endCall() {
        // Sends the same action as endCallWithDisposition, just without the disposition extra.
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_END);
        intent.putExtra(Event.INTENT_EXTRA_CALL_ID, getCallId());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void endCallWithDisposition(CallDisposition aCallDisposition) {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_END);
        intent.putExtra(Event.INTENT_EXTRA_CALL_ID, getCallId());
        // A null disposition throws NullPointerException here, before anything is broadcast.
        intent.putExtra(Event.INTENT_EXTRA_CALL_DISPOSITION, aCallDisposition.toString());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void toggleHold() {
        // Sends no target state and leaves the receiver to flip it, unlike putOnHold, which states
        // the desired state.
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_TOGGLE_HOLD);
        intent.putExtra(Event.INTENT_EXTRA_CALL_ID, getCallId());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void putOnHold(boolean aPutOnHold) {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_PUT_ON_HOLD);
        intent.putExtra(Event.INTENT_EXTRA_CALL_ID, getCallId());
        intent.putExtra(Event.INTENT_EXTRA_SHOULD_HOLD, aPutOnHold);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void putOnHold(boolean aPutOnHold, HoldReason aReason) {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_PUT_ON_HOLD);
        intent.putExtra(Event.INTENT_EXTRA_CALL_ID, getCallId());
        intent.putExtra(Event.INTENT_EXTRA_SHOULD_HOLD, aPutOnHold);
        // As in endCallWithDisposition, a null reason throws before the broadcast.
        intent.putExtra(Event.INTENT_EXTRA_HOLD_REASON, aReason.toString());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void handleCreditAdded() {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_HANDLE_CREDIT_ADDED);
        intent.putExtra(Event.INTENT_EXTRA_CALL_ID, getCallId());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onMuteStateChanged(boolean aIsMute) {
        // The only place mIsMuted is written after construction.
        mIsMuted = aIsMute;
    }

}
