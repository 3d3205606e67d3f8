package com.galvidex.voice.client;

import android.annotation.SuppressLint;

import com.galvidex.voice.CallType;
import com.galvidex.voice.PTAPICallBase;

import java.util.ArrayList;
import java.util.HashMap;

/* package */@SuppressLint("Assert")
final class PTAPICallSetAsync {

    /**
     * Keyed by call id. A pending outgoing call has no id yet and sits under
     * CallType.OUTGOING.toString(), so only one can be pending, and adding another replaces it.
     */
    private final HashMap<String, PTAPICallAsync> mActiveCallsById = new HashMap<>();

    /**
     * @param aCallId Call id.
     * @return the call associated with <tt>aCallId</tt> or <tt>null</tt> if no such call exists.
     */
    public synchronized PTAPICallAsync getCall(String aCallId) {
        assert aCallId != null && aCallId.length() != 0;
        return mActiveCallsById.get(aCallId);
    }

    /**
     * If no live call is stored under <tt>aSipCallId</tt>, the pending outgoing call (if any) is assigned that id
     * and stored under it.
     *
     * @param aSipCallId SIP call id.
     * @return the call corresponding to <tt>aSipCallId</tt>, or <tt>null</tt> otherwise.
     */
    public synchronized PTAPICallAsync getActiveCall(String aSipCallId) {
        assert aSipCallId != null && aSipCallId.length() != 0;
        PTAPICallAsync call = mActiveCallsById.get(aSipCallId);

        // An ended call under this id counts as absent. If no pending outgoing call exists either,
        // the result is null, not the ended call.
        if (call == null || call.isEnded()) {
            call = mActiveCallsById.get(CallType.OUTGOING.toString());
            if (call != null) {
                assert call.isInProgress();
                assert call.getCallId().length() == 0;
                call.assignCallId(aSipCallId);
                // Put runs before remove, so the call is never missing from the map. This
                // overwrites any ended call stored under the same id.
                mActiveCallsById.put(aSipCallId, call);

                // The outgoing call is re-keyed under its assigned id.
                mActiveCallsById.remove(CallType.OUTGOING.toString());
            }
        }
        return call;
    }

    public synchronized ArrayList<PTAPICallBase> getActiveCallList() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(mActiveCallsById.values());
    }

    public synchronized void addOutgoingCall(PTAPICallAsync aCall) {
        assert !aCall.isEnded();
        assert aCall.getCallType() == CallType.OUTGOING;
        assert aCall.getCallId().length() == 0;

        mActiveCallsById.put(CallType.OUTGOING.toString(), aCall);
    }

    public synchronized void addIncomingCall(PTAPICallAsync aCall) {
        assert !aCall.isEnded();
        assert aCall.getCallType() == CallType.INCOMING;
        assert aCall.getCallId().length() != 0;

        mActiveCallsById.put(aCall.getCallId(), aCall);
    }

    public synchronized int size() {
        return mActiveCallsById.size();
    }
}
